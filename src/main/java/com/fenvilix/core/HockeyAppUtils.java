package com.fenvilix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Build-type checks: a "hockey" build is one made with the HOCKEYAPP build flag.
 */
public final class HockeyAppUtils {

    private HockeyAppUtils() {
    }

    public static boolean isHockey(Context context) {
        return BuildConfig.HOCKEYAPP;
    }

    /**
     * True for hockey builds and for any debuggable build.
     */
    public static boolean isHockeyOrDebugBuild(Context context) {
        return isHockey(context)
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
