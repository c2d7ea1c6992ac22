package com.tellevel.iframily;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
