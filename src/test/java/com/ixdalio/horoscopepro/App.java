package com.ixdalio.horoscopepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.ApiServer;

/** Runs MyHoroscope as Android does, under Robolectric (its host), against the API server stand-in. */
final class App {

    /** The last MyHoroscope started, to drive its life cycle. */
    static ActivityController<MyHoroscope> controller;

    static {
        try {
            ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private App() {
    }

    /** Takes the API server stand-in down, as a server that can't be reached; ApiServer.start() brings it back. */
    static void serverDown() {
        ApiServer.stop();
    }

    /** Creates and starts MyHoroscope on a connected device, without waiting for its data. */
    static MyHoroscope start() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        controller = Robolectric.buildActivity(MyHoroscope.class).setup();
        return controller.get();
    }

    /** Starts MyHoroscope and waits until the horoscope shows and its opening animation has ended. */
    static MyHoroscope launch() throws Exception {
        MyHoroscope activity = start();
        waitUntil(() -> text(activity, R.id.Title).length() > 0);
        idle(2000);
        return activity;
    }

    /** Starts MyHoroscope for a user who has seen the help, so that no first-start dialog comes up. */
    static MyHoroscope launchHelpSeen() throws Exception {
        prefs().edit().putBoolean("nfirsthelp", true).commit();
        return launch();
    }

    /** Picks a menu item of the main screen; returns the activity it starts, its request code checked. */
    static IntentForResult menu(MyHoroscope main, int item, int requestCode) {
        shadowOf(main).clickMenuItem(item);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixdalio.horoscopepro",
                Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** What the server sends for a day: [0] the date, then title and text of sign*3+decan at 1+2k and 2+2k. */
    static String[] day(int delta, String lang) throws Exception {
        String[] signs = ApiServer.data(LocalDate.now().plusDays(delta), lang).split("§");
        String[] day = new String[73];
        day[0] = signs[0];
        for (int k = 0; k < 36; k++) {
            String[] decan = signs[1 + k / 3].split("\\^")[k % 3].split("\\|");
            day[1 + 2 * k] = decan[0];
            day[2 + 2 * k] = decan[1];
        }
        return day;
    }

    /** Lets the main looper run for the given time, the background threads along with it. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
