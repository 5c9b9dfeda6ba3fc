package com.prinerel.mes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
