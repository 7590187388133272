package com.domain.master;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
