package com.cyrotor.analytiks;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
