/*
 * Shows a remote "more apps" page in a WebView and turns taps on its links into app actions. The
 * page address is built from the device language and country, the app's installed version code and
 * the store flavour flag. The WebView client catches every tapped link: links carrying a "mogo:"
 * command open an external view, the ListApps screen, a share flow, a mail draft or a bug report,
 * and other links are ignored. Sharing runs in order: Launcher returns with request code 1,
 * Facebook authorization follows, a dialog lets the user edit the text, and the post is sent
 * asynchronously. One shared toast reports waiting, success and each error.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class OthersApps extends Activity implements Facebook.DialogListener {

    private Facebook facebookClient;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp);
        // A single toast is created here and reused, so each later message replaces the text shown
        // rather than queueing a new toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mToast.setText(getResources().getString(R.string.wait));
        mToast.show();

        final WebView wv = (WebView) findViewById(R.id.webview);
        wv.setBackgroundColor(0xff000000);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                if (url.contains("mogo:extlink:")) {
                    try {
                        String nurl = url.substring("mogo:extlink:".length());
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        i.setData(Uri.parse(nurl));
                        startActivity(i);
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                    }
                }

                if (url.startsWith("mogo:down:")) {
                    // 10 is the length of "mogo:down:", so "mogo:down: top " passes the page name
                    // "top" to ListApps after trimming.
                    String page = url.substring(10).trim();
                    Intent it = new Intent(getApplicationContext(), ListApps.class);
                    it.putExtra("page", page);
                    startActivity(it);
                } else if (url.contains("mogo:share:")) {
                    // The shared text is the share_app string plus a store link picked by
                    // AMAZON_VERSION; the same text is rebuilt in onComplete for the post dialog.
                    String titreFullVERSION = OthersApps.this.getString(R.string.share_app);
                    String urlTEXT = titreFullVERSION
                            +
                            (MyHoroscopeActivity.AMAZON_VERSION ?
                                    (" http://www.amazon.com/gp/mas/dl/android?p=" + MyHoroscopeActivity.PACKAGE_FREE_VERSION) :
                                    (" http://market.android.com/details?id=" + MyHoroscopeActivity.PACKAGE_FREE_VERSION));

                    Intent ilaucher = new Intent(getApplicationContext(), Launcher.class);
                    ilaucher.putExtra("text", urlTEXT);
                    // Request code 1 is the value onActivityResult checks before starting Facebook
                    // authorization.
                    startActivityForResult(ilaucher, 1);
                } else if (url.contains("mogo:mail:")) {
                    String t = url.substring("mogo:mail:".length());
                    String[] p = t.split(":");
                    String mail = "";
                    String subject = "";
                    String body = "";
                    try {
                        mail = p[0];
                    } catch (Exception e) {
                    }
                    try {
                        subject = p[1];
                    } catch (Exception e) {
                    }
                    try {
                        body = p[2];
                    } catch (Exception e) {
                    }
                    String[] emails = {mail};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, emails);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(intent, "Mail"));
                } else if (url.contains("mogo:problem")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "bug report: " + OthersApps.this.getString(R.string.app_name));
                        // The body opens with two blank lines, so the user can write above the
                        // diagnostic block of version, locale, maker, model, OS release and build.
                        StringBuffer sb = new StringBuffer();
                        sb.append("\n\n");
                        sb.append("-----------------");
                        sb.append("\n");
                        // The version is readVersionCode's result, which is "" when the package is
                        // not found.
                        sb.append(OthersApps.this.getString(R.string.app_name)).append(" version: ").append(readVersionCode(MyHoroscopeActivity.PACKAGE_NAME));
                        sb.append("\n");
                        sb.append("locale: ").append(OthersApps.this.getResources().getConfiguration().locale.toString());
                        sb.append("\n");
                        sb.append("MANUFACTURER: ").append(android.os.Build.MANUFACTURER);
                        sb.append("\n");
                        sb.append("MODEL: ").append(android.os.Build.MODEL);
                        sb.append("\n");
                        sb.append("OS: ").append(android.os.Build.VERSION.RELEASE);
                        sb.append("\n");
                        sb.append("BUILD: ").append(android.os.Build.DISPLAY);

                        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        startActivity(Intent.createChooser(intent, "Mail"));
                    } catch (Exception e) {
                    }

                }
                // Returning true stops the WebView from loading any tapped link itself, so links
                // without a known command do nothing.
                return true;
            }
        });


        // Language and country go into the query string, so the server can choose content for the
        // device locale.
        String lang = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();
        String version = readVersionCode(MyHoroscopeActivity.PACKAGE_NAME);

        String host = "pages.example";

        // Chinese locales are served from a separate host
        if (lang.toLowerCase().equals("zh")) {
            host = "pages-zh.example";
        }

        // The two branches differ only in the page ids p0 and p1; the host, locale, app and
        // version parameters are the same in both.
        if (MyHoroscopeActivity.AMAZON_VERSION) {
            String url = "https://" + host + "/multipage?p0=android-amazon-horoscope-" + MyHoroscopeActivity.VERSION + "-header" +
                    "&p1=android-amazon-moreapps" +
                    "&lang=" + lang + "&country=" + country + "&app=" + MyHoroscopeActivity.PACKAGE_NAME_NODOT + "&ver=" + version + "&dev=android";
            wv.loadUrl(url);
        } else {
            String url = "https://" + host + "/multipage?p0=android-horoscope-" + MyHoroscopeActivity.VERSION + "-header-New" +
                    "&p1=android-moreapps-New" +
                    "&lang=" + lang + "&country=" + country + "&app=" + MyHoroscopeActivity.PACKAGE_NAME_NODOT + "&ver=" + version + "&dev=android";
            wv.loadUrl(url);
        }

    }

    /**
     * Returns the installed versionCode as a decimal string, "" when the package is not installed,
     * or "-" if the lookup returns no info.
     */
    public String readVersionCode(String packageName) {
        String version = "-";
        try {
            PackageInfo pi = getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (pi != null)
                version = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return version;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Code 1 comes back from the Launcher share screen; on RESULT_OK a new Facebook client
            // is created and authorization starts with this activity as listener. Every other code
            // is passed to that client's authorizeCallback; if no client exists yet, the resulting
            // exception is swallowed by the catch.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    facebookClient = new Facebook(MyHoroscopeActivity.APP_API_ID);
                    facebookClient.authorize(this, new String[]{"publish_stream", "read_stream", "offline_access"}, this);
                }
            } else {
                facebookClient.authorizeCallback(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Bundle values) {
        // An empty bundle, or one holding "post_id", leads to no action; any other bundle is taken
        // as a finished login and opens the compose dialog.
        if (values.isEmpty() || values.containsKey("post_id")) {
        } else {
            try {
                final EditText input = new EditText(this);

                String text = OthersApps.this.getString(R.string.share_app) +
                        (MyHoroscopeActivity.AMAZON_VERSION ?
                                (" http://www.amazon.com/gp/mas/dl/android?p=" + MyHoroscopeActivity.PACKAGE_FREE_VERSION) :
                                (" http://market.android.com/details?id=" + MyHoroscopeActivity.PACKAGE_FREE_VERSION));
                // The text is cut to 420 characters, and the length filter below keeps later edits
                // within the same 420 limit.
                if (text.length() > 420) {
                    text = text.substring(0, 420);
                }
                input.setText(text);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(420);
                input.setFilters(FilterArray);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(input);

                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.post_fb);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The message is trimmed, and the token comes from the client authorized
                        // in onActivityResult.
                        String value = input.getText().toString().trim();
                        Bundle params = new Bundle();
                        params.putString("access_token", facebookClient.getAccessToken());
                        params.putString("message", value);
                        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebookClient);
                        // The request runs asynchronously, and its outcome arrives later in
                        // MyAsyncFbListener, which only shows a toast.
                        asyncRunner.request("/me/feed", params, "POST", new MyAsyncFbListener(), null);

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);

                builder.show();

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

    }

    /**
     * Reports the result of the feed post through the shared toast: success shows fb_post_ok, and
     * each error type shows "facebook error:" followed by its message, or nothing after it when
     * the message is null.
     */
    final class MyAsyncFbListener implements AsyncFacebookRunner.RequestListener {

        @Override
        public void onComplete(String response, Object state) {

            mToast.setText(R.string.fb_post_ok);
            mToast.show();

        }

        @Override
        public void onIOException(IOException e, Object state) {
            mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
            mToast.show();
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e,
                                            Object state) {
            mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
            mToast.show();
        }

        @Override
        public void onMalformedURLException(MalformedURLException e,
                                            Object state) {
            mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
            mToast.show();
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
            mToast.show();
        }

    }

    /**
     * Errors from the authorization dialog use the same toast text format as the post errors.
     */
    @Override
    public void onError(DialogError e) {
        mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
        mToast.show();
    }

    @Override
    public void onFacebookError(FacebookError e) {
        mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
        mToast.show();
    }

}
