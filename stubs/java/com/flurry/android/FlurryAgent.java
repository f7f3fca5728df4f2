// Stand-in for Flurry's analytics agent: the service can't be had here, so it logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start, key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
