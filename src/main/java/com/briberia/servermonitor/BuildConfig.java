package com.briberia.servermonitor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
