package com.by.smart.appkit;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.by.smart.appkit.online";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "urlonline";
    public static final int VERSION_CODE = 91;
    public static final String VERSION_NAME = "1.0.94";
}
