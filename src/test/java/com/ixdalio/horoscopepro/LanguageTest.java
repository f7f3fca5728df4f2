/*
 * Drives the language menu end to end. The menu opens ListLang, a row click puts a "lang" extra in
 * its result intent, and handing that result to the main screen reloads the day in that language.
 * Each reload is awaited by polling the date view until it equals the server's date line for the
 * new language. The test then checks the host asked, the saved locale and the text font.
 */
package com.ixdalio.horoscopepro;

import static com.ixdalio.horoscopepro.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.ListLang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void languageMenuListsElevenLanguagesAndReloadsInThePickedOne() throws Exception {
        MyHoroscope main = App.launchHelpSeen();
        // Menu item 2 must start its activity with request code 5. The same request intent is
        // reused below to deliver both results.
        IntentForResult request = App.menu(main, 2, 5);
        ListLang list = Robolectric.buildActivity(ListLang.class, request.intent).setup().get();
        ListView rows = list.getListView();
        assertEquals(11, rows.getAdapter().getCount());
        View chinese = rows.getAdapter().getView(6, null, rows);
        assertEquals("中文", ((TextView) chinese.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) chinese.findViewById(R.id.icon)).getDrawable());

        // Position 6 is the Chinese row, whose result carries zh_TW.
        rows.performItemClick(chinese, 6, 6);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("zh_TW", result.getStringExtra("lang"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        String[] zh = App.day(0, "zh_TW");
        App.waitUntil(() -> zh[0].equals(text(main, R.id.TextViewdate)));
        // The zh_TW load goes to the secondary host, while the hi_IN load below goes to the
        // primary one.
        assertEquals("api-secondary.example", ApiServer.lastHost);
        assertEquals(zh[1], text(main, R.id.Title));
        assertEquals("zh_TW", App.prefs().getString("locale", ""));

        Typeface before = ((TextView) main.findViewById(R.id.Text)).getTypeface();
        // The same ListLang is clicked again, so its result intent now holds row 8's language,
        // which the lookup below expects to be hi_IN.
        rows.performItemClick(null, 8, 8);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        String[] hi = App.day(0, "hi_IN");
        App.waitUntil(() -> hi[0].equals(text(main, R.id.TextViewdate)));
        assertEquals("api-primary.example", ApiServer.lastHost);
        // Switching to hi_IN changes the typeface of the text, so the font follows the chosen
        // language.
        assertNotEquals(before, ((TextView) main.findViewById(R.id.Text)).getTypeface());
    }
}
