package com.norriria.mobilecommerce;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
