package com.ixvinor.wallpaperwizardrii;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.ixvinor.wallpaperwizardrii";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "@string/version_num";
    public static final int VERSION_CODE = 105;
}
