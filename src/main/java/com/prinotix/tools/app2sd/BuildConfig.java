package com.prinotix.tools.app2sd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
