// Stand-in for the Facebook Android SDK's DialogError: the sign-in service can't be had here.
package com.facebook.android;

public class DialogError extends Throwable {
}
