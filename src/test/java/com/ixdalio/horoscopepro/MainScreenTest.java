/*
 * Exercises the pro app's main screen from launch: today's horoscope and its saved copy, the
 * failure paths without server or network, the sign gallery, the five-day selector, the help menu
 * and the rate dialog. Each test starts through App, which idles the main looper until data shows.
 * Expected texts come from App.day, so the checks follow whatever the server sends for a date and
 * language. Saved preferences such as the answer, the chosen sign and the rating count carry state
 * from one launch to the next within a test.
 */
package com.ixdalio.horoscopepro;

import static com.ixdalio.horoscopepro.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void serverBack() throws Exception {
        System.clearProperty("stub.rating");
        ApiServer.start();
    }

    /**
     * Index k is sign*3 + decan, with the title at day[1+2k] and the text at day[2+2k]. For k = 14
     * = 4*3 + 2 (Leo, 3rd decan), these are day[29] and day[30].
     */
    private static void assertShows(MyHoroscope activity, String[] day, int k, String sign, String decan,
            String dates) {
        assertEquals(day[0], text(activity, R.id.TextViewdate));
        assertEquals(sign, text(activity, R.id.TextViewSign));
        assertEquals(decan, text(activity, R.id.TextViewdecan));
        assertEquals(dates, text(activity, R.id.TextViewdecandesc));
        assertEquals(day[1 + 2 * k], text(activity, R.id.Title));
        assertEquals(day[2 + 2 * k], text(activity, R.id.Text));
    }

    @Test
    public void startShowsTodaysHoroscopeAndSavesTheAnswer() throws Exception {
        MyHoroscope activity = App.launch();

        assertShows(activity, App.day(0, "en_US"), 0, "Aries", "1st decan", "21 March – 31 March");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign).getVisibility());
        // The saved answer must begin with the status and the saved hash, joined by the section
        // sign.
        assertTrue(App.prefs().getString("hdata", "").startsWith("OK§" + App.prefs().getString("hashnew", "")));
    }

    @Test
    public void unchangedAnswerShowsTheSavedCopy() throws Exception {
        App.launch();
        String saved = App.prefs().getString("hdata", "");
        // Only the saved copy is changed, so a second launch showing the edited title proves that
        // an unchanged server answer is not redrawn from the network.
        App.prefs().edit().putString("hdata", saved.replace(App.day(0, "en_US")[1], "Saved title")).commit();

        assertEquals("Saved title", text(App.launch(), R.id.Title));
    }

    @Test
    public void withoutServerTheFailedPageToastShowsAndTheLoadingLayoutStays() throws Exception {
        App.serverDown();
        // start, unlike launch, does not wait for data, which never arrives here.
        MyHoroscope activity = App.start();
        App.waitUntil(() -> "The horoscope could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));

        // The loading layout remains and the date view was never inflated.
        assertNotNull(activity.findViewById(R.id.LinearLayoutParent));
        assertNull(activity.findViewById(R.id.TextViewdate));
    }

    @Test
    public void noConnectionAlertFinishesTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must bring up the no-connection alert instead of a load.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyHoroscope activity = App.start();
        App.idle(200);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection. Please connect and try again.",
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gallerySelectionShowsThatSignAndDecanAndIsKeptForTheNextStart() throws Exception {
        MyHoroscope activity = App.launch();
        ((Gallery) activity.findViewById(R.id.gallery)).setSelection(14);
        // Idling the looper, then sleeping in real time, then idling again lets both the main
        // thread and background work settle before the new selection is checked.
        App.idle(100);
        Thread.sleep(600);
        App.idle(1500);

        String[] today = App.day(0, "en_US");
        assertShows(activity, today, 14, "Leo", "3rd decan", "14 August – 23 August");
        // Destroying the first activity forces the next launch to restore index 14 from what was
        // saved, not from memory.
        App.controller.pause().stop().destroy();
        assertShows(App.launch(), today, 14, "Leo", "3rd decan", "14 August – 23 August");
    }

    @Test
    public void daySelectorLoadsEachDayAndTheDownArrowClosesIt() throws Exception {
        MyHoroscope activity = App.launch();
        View selector = activity.findViewById(R.id.LinearTopScroll);
        int[] openers = {R.id.TextViewdate, R.id.arrowsel, R.id.rlayout_sel};
        int[] days = {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3, R.id.tvDay4, R.id.tvDay5};
        for (int i = 0; i < days.length; i++) {
            // i % 3 cycles through the three openers, so the date, arrow, arrow, layout, date and
            // arrow are each tried at least once.
            activity.findViewById(openers[i % 3]).performClick();
            assertEquals(View.VISIBLE, selector.getVisibility());
            activity.findViewById(days[i]).performClick();
            // Buttons map to offsets i - 2, so tvDay1 is two days back, tvDay3 is today and tvDay5
            // is two days ahead.
            String[] day = App.day(i - 2, "en_US");
            App.waitUntil(() -> day[0].equals(text(activity, R.id.TextViewdate)));
            assertEquals(day[1], text(activity, R.id.Title));
            assertEquals(View.GONE, selector.getVisibility());
        }

        activity.findViewById(R.id.arrowsel).performClick();
        // The down arrow only closes the selector. The date stays on the last loop's day, two days
        // ahead.
        activity.findViewById(R.id.selectordown).performClick();
        App.idle(1000);
        assertEquals(View.GONE, selector.getVisibility());
        assertEquals(App.day(2, "en_US")[0], text(activity, R.id.TextViewdate));
    }

    @Test
    public void helpMenuShowsTheHelpAndOkClosesIt() throws Exception {
        // Help already marked seen keeps the first-start dialog away, so the latest dialog is the
        // menu's.
        MyHoroscope activity = App.launchHelpSeen();
        shadowOf(activity).clickMenuItem(4);
        App.idle(100);

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertTrue(help.findViewById(R.id.imageView1).isShown());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        assertFalse(help.isShowing());
        // Unlike the first-start help, OK from the menu opens no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateDialogAtTheThirdCountedStartOpensTheStorePage() throws Exception {
        // Count 2 becomes 3 at this launch with no dialog. At the next launch, count 3 brings up
        // the dialog.
        App.prefs().edit().putBoolean("nfirsthelp", true).putInt("rating", 2).commit();
        App.launch();
        assertEquals(3, App.prefs().getInt("rating", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MyHoroscope activity = App.launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixdalio.horoscopepro", store.getDataString());
        // Rating sets the count to 9, which the next test shows also means never asking again.
        assertEquals(9, App.prefs().getInt("rating", 0));
    }

    @Test
    public void rateLaterCountsAgainCancelNeverAsksAndTheServerFlagOffShowsNothing() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        // Later (neutral) resets the count to 1 so counting starts over, and cancel (negative)
        // sets it to 9.
        int[] counts = {1, 9};
        for (int i = 0; i < buttons.length; i++) {
            App.prefs().edit().putBoolean("nfirsthelp", true).putInt("rating", 3).commit();
            App.launch();
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            App.idle(100);
            assertEquals(counts[i], App.prefs().getInt("rating", 0));
        }

        System.setProperty("stub.rating", "off");
        App.prefs().edit().putInt("rating", 3).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        App.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With the server flag off, no dialog is shown and the count is not even incremented.
        assertEquals(3, App.prefs().getInt("rating", 0));
    }
}
