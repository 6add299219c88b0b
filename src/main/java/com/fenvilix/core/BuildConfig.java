package com.fenvilix.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public final static boolean HOCKEYAPP = Boolean.parseBoolean("false");
}
