package com.zenbedor.konking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.zenbedor.konking";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "channel_xiaomi";
    public static final int VERSION_CODE = 95;
    public static final String VERSION_NAME = "1.9.9.1";
    public static final long BUILD_TIMESTAMP = 1779176789183L;
    public static final boolean HasAD = true;
}
