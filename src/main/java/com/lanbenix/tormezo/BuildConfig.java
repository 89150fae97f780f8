package com.lanbenix.tormezo;

/** Build constants of the ads module: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
