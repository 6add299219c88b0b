package com.fenvilix.healthchecker.session.mirrortest;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen and brightness helpers for the screen tests. Every method does nothing when the
 * activity is null, as it is once the fragment has been detached.
 */
public class ScreenTestUxHelper {

    /**
     * Hides the status and navigation bars in sticky immersive mode.
     */
    public static void hideSystemUI(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the system bars again.
     */
    public static void showSystemUI(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Sets the window brightness, 0 to 1; a negative value hands control back to the system.
     */
    public static void adjustScreenBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /**
     * Drops the window brightness override so the system setting applies again.
     */
    public static void restoreScreenBrightness(Activity activity) {
        adjustScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * The window's brightness override, or BRIGHTNESS_OVERRIDE_NONE when there is none; passing
     * the value back to adjustScreenBrightness restores the current state.
     */
    public static float getCurrentScreenBrightness(Activity activity) {
        if (activity == null) {
            return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
