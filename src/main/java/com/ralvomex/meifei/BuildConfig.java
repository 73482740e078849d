package com.ralvomex.meifei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
