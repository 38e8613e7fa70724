package com.fenrolin.golfcardgps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
