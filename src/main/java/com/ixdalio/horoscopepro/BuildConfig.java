package com.ixdalio.horoscopepro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
