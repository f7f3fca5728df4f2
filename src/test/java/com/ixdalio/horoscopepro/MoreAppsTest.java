/*
 * Covers the more-apps flow. A picture on the main screen opens OthersApps, whose web page URL
 * depends on the locale. The page's WebViewClient turns special links into intents: a catalog page
 * in ListApps, mail, a bug report, a share through Launcher and an outside link. Each link is
 * followed through follow, which asserts the client claims it and takes the next started activity.
 */
package com.ixdalio.horoscopepro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.horoscopelib.Launcher;
import com.ixdalio.horoscopelib.ListApps;
import com.ixdalio.horoscopelib.OthersApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /** Starts the app and presses its more-apps picture; returns the OthersApps it opens. */
    private static OthersApps openMoreApps() throws Exception {
        // Help marked seen keeps the first-start dialog from intercepting the click.
        MyHoroscope main = App.launchHelpSeen();
        main.findViewById(R.id.moreapp).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The more-apps screen is started for a result with request code 3.
        assertEquals(3, request.requestCode);
        return Robolectric.buildActivity(OthersApps.class, request.intent).setup().get();
    }

    private static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private static Intent follow(Activity activity, String link) {
        WebViewClient client = shadowOf(page(activity)).getWebViewClient();
        // A false return would let the WebView load the link itself, and no intent would be
        // started.
        assertTrue(client.shouldOverrideUrlLoading(page(activity), link));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreAppsPictureOpensThePageForThisAppAndLanguage() throws Exception {
        OthersApps others = openMoreApps();

        // The default en-US configuration supplies lang=en and country=US.
        assertEquals("https://pages.example/multipage?p0=android-horoscope-pro-header-New&p1=android-moreapps-New"
                + "&lang=en&country=US&app=comidmobilehoroscopepro&ver=1&dev=android",
                shadowOf(page(others)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseMoreAppsPageComesFromItsOwnHost() throws Exception {
        // With a Traditional Chinese locale, the page comes from a different host.
        assertTrue(shadowOf(page(openMoreApps())).getLastLoadedUrl()
                .startsWith("https://pages-zh.example/multipage?p0=android-horoscope-pro-header-New"));
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void spanishMoreAppsPageAsksForTheTwoLetterLanguage() throws Exception {
        // A Spanish locale sends only the two-letter language and its country.
        assertTrue(shadowOf(page(openMoreApps())).getLastLoadedUrl().contains("&lang=es&country=ES&"));
    }

    @Test
    public void othersAppsLinks() throws Exception {
        OthersApps others = openMoreApps();
        ShadowActivity shadow = shadowOf(others);

        // The trailing space in the link is trimmed from the page extra.
        Intent down = follow(others, "mogo:down:p0=android-games ");
        assertEquals(ListApps.class.getName(), down.getComponent().getClassName());
        assertEquals("p0=android-games", down.getStringExtra("page"));

        // The mail link carries the address and subject separated by colons, with an empty body.
        // The started intent wraps the send, so the send is read from EXTRA_INTENT.
        Intent mail = follow(others, "mogo:mail:team@example.org:Hello").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"team@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent bug = follow(others, "mogo:problem").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@app-support.example"}, bug.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("bug report: Horoscope Pro", bug.getStringExtra(Intent.EXTRA_SUBJECT));
        // The bug report body names the app version and the current locale.
        assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT).contains("Horoscope Pro version: 1\nlocale: en_US\n"));

        // The share link starts Launcher for a result, so it is read from the for-result queue,
        // not through follow.
        assertTrue(page(others).getWebViewClient().shouldOverrideUrlLoading(page(others), "mogo:share:"));
        IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(Launcher.class.getName(), share.intent.getComponent().getClassName());
        String text = "Read your daily horoscope with this app: http://market.android.com/details?id=com.ixdalio.horoscope";
        assertEquals(text, share.intent.getStringExtra("text"));
        // RESULT_OK from the chooser means its first row, so the post dialog opens prefilled with
        // the shared text.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, null);
        AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, ((android.widget.EditText) shadowOf(post).getView()).getText().toString());
        post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());

        Intent out = follow(others, "mogo:extlink:http://www.example.org/app");
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://www.example.org/app", out.getDataString());
        // Following an outside link sets RESULT_OK on OthersApps and finishes it.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(others.isFinishing());
    }

    @Test
    public void listAppsShowsTheGivenCatalogPageAndOpensItsLinksOutside() throws Exception {
        Intent down = follow(openMoreApps(), "mogo:down:p0=android-games");
        // ListApps loads the catalog page named by the page extra. Its URL carries a different app
        // id and an empty version.
        ListApps list = Robolectric.buildActivity(ListApps.class, down).setup().get();
        assertEquals("https://apps-catalog.example/multipage?p0=android-games&lang=en&country=US"
                + "&app=comidmobilehoroscope&ver=&dev=android", shadowOf(page(list)).getLastLoadedUrl());

        Intent out = follow(list, "mogo:extlink:http://www.example.org/game");
        assertEquals("http://www.example.org/game", out.getDataString());
        assertTrue(list.isFinishing());
        // With no page extra, ListApps falls back to a header page.
        ListApps header = Robolectric.buildActivity(ListApps.class).setup().get();
        assertTrue(shadowOf(page(header)).getLastLoadedUrl().contains("?p0=android-horoscope-free-header&"));
    }
}
