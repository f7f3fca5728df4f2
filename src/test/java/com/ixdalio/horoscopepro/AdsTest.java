/*
 * Checks which ad view each server ad type brings up. With the property at 1, DataLoader reports
 * pub id 1 while the pro screen still has no ad view. The library screen is rebuilt by setAds then
 * initGUI for each type and must show at most one of the three ad views. The test then follows a
 * link from the web ad.
 */
package com.ixdalio.horoscopepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixdalio.horoscopelib.DataLoader;
import com.ixdalio.horoscopelib.MyHoroscopeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void noAds() {
        // Runs after each test, so the ad type set here does not reach later tests in the same
        // JVM.
        System.clearProperty("stub.adtype");
    }

    @Test
    public void libraryShowsTheServersAdTypeAndProShowsNone() throws Exception {
        System.setProperty("stub.adtype", "1");
        MyHoroscope pro = App.launch();
        assertEquals(1, DataLoader.getInstance().getPubId());
        assertNull(pro.findViewById(R.id.adView));

        MyHoroscopeActivity library = Robolectric.buildActivity(MyHoroscopeActivity.class).create().get();
        int[] ads = {R.id.adView, R.id.WebView_mogoads, R.id.mobFoxView};
        // The type at index i must show only ads[i]: 1 shows adView, 3 the web ad and 6 the third
        // view. Types 2 and 0 sit at indices 3 and 4, match no j and so show none of them.
        int[] types = {1, 3, 6, 2, 0};
        for (int i = 0; i < types.length; i++) {
            library.setAds(types[i]);
            library.initGUI();
            for (int j = 0; j < ads.length; j++) {
                assertEquals("type " + types[i], i == j, library.findViewById(ads[j]) != null);
            }
            // Whatever the ad type, initGUI must still build the main layout and the gallery.
            assertNotNull(library.findViewById(R.id.LinearLayoutMain));
            assertNotNull(library.findViewById(R.id.gallery));
        }

        library.setAds(3);
        WebView web = (WebView) library.findViewById(R.id.WebView_mogoads);
        assertEquals("https://www.adserver.example/webapps/webapps_ads.php?prod_id=4&sub_prod=1&plateform=2&lang=en",
                shadowOf(web).getLastLoadedUrl());
        // The client claims a link with the extlink prefix. It opens the rest of the link in a
        // VIEW intent and ends the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mogo:extlink:http://ads.example/a"));
        Intent out = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://ads.example/a", out.getDataString());
        assertTrue(library.isFinishing());
    }
}
