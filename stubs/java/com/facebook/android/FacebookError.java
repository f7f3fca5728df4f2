// Stand-in for the Facebook Android SDK's FacebookError: the sign-in service can't be had here.
package com.facebook.android;

public class FacebookError extends Throwable {

    public FacebookError(String message) {
        super(message);
    }
}
