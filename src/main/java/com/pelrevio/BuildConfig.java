package com.pelrevio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
