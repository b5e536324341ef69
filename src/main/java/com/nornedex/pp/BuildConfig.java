package com.nornedex.pp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
