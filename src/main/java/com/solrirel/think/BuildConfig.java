package com.solrirel.think;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
