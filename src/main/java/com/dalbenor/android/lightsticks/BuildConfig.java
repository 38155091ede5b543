package com.dalbenor.android.lightsticks;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
