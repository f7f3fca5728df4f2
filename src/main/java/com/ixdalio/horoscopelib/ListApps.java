/*
 * Shows a catalog page of other apps in a black WebView and hands links marked "mogo:extlink:" to
 * an outside app. The page URL is built from an optional "page" intent extra, a default that
 * depends on the store build flag, the locale's language and country, and the version code of the
 * main horoscope package read by readVersionCode.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ListApps extends Activity {


    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp);

        // Short toast with the wait text shown while the page loads.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mToast.setText(getResources().getString(R.string.wait));
        mToast.show();

        WebView wv = (WebView) findViewById(R.id.webview);
        wv.setBackgroundColor(0xff000000);

        wv.setWebViewClient(new WebViewClient() {

            // Returning true for every URL keeps all navigation out of the WebView. Only marked
            // links act: the text after the marker's length is opened with ACTION_VIEW in a new
            // task and this screen closes; failures are ignored.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("mogo:extlink:")) {
                    try {
                        String nurl = url.substring("mogo:extlink:".length());
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(nurl));
                        startActivity(i);
                        finish();
                    } catch(Exception e) {

                    }
                }
                return true;
            }
        });

        String lang = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();
        String version = readVersionCode("com.ixdalio.horoscope");
        String p0;

        // Both branches build the same URL and differ only in the default page parameter used when
        // no "page" extra is given.
        if (MyHoroscopeActivity.AMAZON_VERSION) {
            p0 = getIntent().getStringExtra("page");
            if (p0 == null) {
                p0 = "p0=android-amazon-horoscope-free-header";
            }
            String url = "https://apps-catalog.example/multipage?" + p0 + "&lang=" + lang + "&country="+country+"&app=comidmobilehoroscope&ver="+version+"&dev=android";
            wv.loadUrl(url);
        } else {
            p0 = getIntent().getStringExtra("page");
            if (p0 == null) {
                p0 = "p0=android-horoscope-free-header";
            }
            String url = "https://apps-catalog.example/multipage?" + p0 + "&lang=" + lang + "&country="+country+"&app=comidmobilehoroscope&ver="+version+"&dev=android";
            wv.loadUrl(url);
        }

    }

    /**
     * Returns the package's versionCode as text, "-" if no info comes back, or "" if the package
     * is not installed.
     */
    public String readVersionCode(String packageName) {
        String version = "-";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                version = String.valueOf(pi.versionCode);
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            version = "";
        }
        return version;
    } 

}
