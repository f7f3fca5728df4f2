// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: the Graph service can't be had here.
// request answers its listener on the calling thread, and refuses an empty message as the service does.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private static final AtomicLong sPostId = new AtomicLong();

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
        String message = parameters.getString("message");
        if (message == null || message.trim().length() == 0) {
            listener.onFacebookError(new FacebookError("The message is empty"), state);
        } else {
            listener.onComplete("{\"id\":\"" + sPostId.incrementAndGet() + "\"}", state);
        }
    }
}
