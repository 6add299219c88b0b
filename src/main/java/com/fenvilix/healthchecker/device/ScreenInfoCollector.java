/*
 * Builds a ScreenInfo from the default display's pixel size and the system settings for
 * brightness, brightness mode, screen-off timeout and stay-on-while-plugged-in. getScreenInfo sets
 * the resolution first, then reads the four settings inside one try block, so a missing setting
 * leaves that field and every later one unset while earlier ones are kept. Each getter can also be
 * called on its own; they share only the Context and the fixed label strings.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenvilix.healthchecker.dtos.ScreenInfo;

/**
 * Class used to get Screen Info for the health report.
 */
public class ScreenInfoCollector {

    private Context context;
    /**
     * Labels returned by the mode and stay-on getters in place of the raw setting integers.
     */
    private final String automaticLabel = "AUTOMATIC";
    private final String manualLabel = "MANUAL";
    private final String pluggedAcLabel = "BATTERY_PLUGGED_AC";
    private final String pluggedUsbLabel = "BATTERY_PLUGGED_USB";
    private final String pluggedWirelessLabel = "BATTERY_PLUGGED_WIRELESS";
    private final String neverLabel = "NEVER";

    public ScreenInfoCollector(Context context) {
        this.context = context;
    }

    public ScreenInfo getScreenInfo() {
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setScreenResolution(getScreenResolution());

        //not collected
        screenInfo.setScreenType("");

        // A SettingNotFoundException is printed and swallowed, so the caller always gets a
        // ScreenInfo back, possibly only partly filled.
        try {
            screenInfo.setScreenBrightness(getScreenBrightness());
            screenInfo.setScreenBrightnessMode(getScreenBrightnessMode());
            screenInfo.setScreenTimeout(getScreenTimeout());
            screenInfo.setStayOnWhilePluggedIn(getStayOnWhilePluggedIn());

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return screenInfo;
    }

    public Float getScreenBrightness() throws Settings.SettingNotFoundException {
        android.content.ContentResolver cr = context.getContentResolver();
        // The setting ranges 0 to 255; for example 128 gives 128 / 255.0, about 0.502, and 255
        // gives 1.0.
        int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

        // Report back as between 1 and 0
        return (float) (brightness / 255.0);
    }

    // AUTOMATIC or MANUAL
    public String getScreenBrightnessMode() throws Settings.SettingNotFoundException {
        android.content.ContentResolver cr = context.getContentResolver();
        int brightnessMode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);

        // Any value other than the two known modes yields null.
        switch (brightnessMode) {
            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                return automaticLabel;

            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                return manualLabel;

            default:
                return null;
        }
    }

    // Convert millis to seconds.
    public Integer getScreenTimeout() throws Settings.SettingNotFoundException {
        android.content.ContentResolver cr = context.getContentResolver();
        long screenTimeoutMillis = Settings.System.getLong(cr, Settings.System.SCREEN_OFF_TIMEOUT);

        // Dividing by 1000.0 and casting truncates toward zero, so 30000 ms gives 30 and 15500 ms
        // gives 15.
        return (int) (screenTimeoutMillis / 1000.0);
    }

    public String getStayOnWhilePluggedIn() throws Settings.SettingNotFoundException {
        // Only read on API 17 and above; otherwise null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.content.ContentResolver cr = context.getContentResolver();
            int stayOnWhilePluggedIn = Settings.System.getInt(cr, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);

            // The setting is a bit mask of plug types; only the single values 0, 1, 2 and 4 map to
            // a label, and a combination such as 3 (AC and USB) falls to default and yields null.
            switch (stayOnWhilePluggedIn) {
                case 4:
                    return pluggedWirelessLabel;

                case 2:
                    return pluggedUsbLabel;

                case 1:
                    return pluggedAcLabel;

                case 0:
                    return neverLabel;
                default:
                    return null;
            }//end switch
        }
        return null;
    }

    public String getScreenResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        // Width comes first, for example 1080x1920, and both follow the display's current
        // orientation.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
