/*
 * Stores recommendation thresholds and a maximum OS version string in a private preferences file,
 * along with a refresh flag. Callers check needsRefresh, which stays true until setMaxOsVersion
 * stores a non-empty version. saveThresholds writes each threshold under the name its DTO carries,
 * and getThreshold reads it back through a fixed string key chosen by the enum constant. Every
 * write goes through one shared editor and is committed at once.
 */
package com.fenvilix.healthchecker.recommendations.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.List;

public class RecommendationThresholdSharedPrefs {

    public enum RecommendationThresholdType {
        SCREEN_BRIGHTNESS_PERCENT,
        STORAGE_AVAILABLE_MB,
        SCREEN_TIMEOUT_SECONDS,
        CPU_USAGE_PERCENT,
        LAST_BOOT_DAYS
    }

    private final SharedPreferences preferences;
    /**
     * One editor is created in the constructor and reused by every write, and each put is followed
     * by its own commit.
     */
    private final SharedPreferences.Editor editor;


    public RecommendationThresholdSharedPrefs(Context context) {
        preferences = context.getSharedPreferences("RecommendationThresholdPrefsFile", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void markForRefresh() {
        editor.putBoolean("needsRefresh", true).commit();
    }

    public boolean needsRefresh() {
        // The default is true, so a fresh install reports that a refresh is needed.
        return preferences.getBoolean("needsRefresh", true);
    }

    public void setMaxOsVersion(String osVersion) {
        if (osVersion == null || osVersion.isEmpty()) {
            return;
        }

        // The flag is cleared only when a non-empty version arrives. A null or empty version
        // leaves both keys as they were.
        editor.putBoolean("needsRefresh", false).commit();
        editor.putString("maxOSVersion", osVersion).commit();
    }

    public String getMaxOsVersion() {
        return preferences.getString("maxOSVersion", null);
    }

    public void saveThresholds(List<RecommendationThresholdDTO> recommendationThresholdDTOs) {
        if (recommendationThresholdDTOs == null || recommendationThresholdDTOs.isEmpty()) {
            return;
        }

        for (RecommendationThresholdDTO thresholdDTO : recommendationThresholdDTOs) {
            // The DTO name becomes the key as given, so getThreshold only finds the value when the
            // name matches a key in its switch, such as "cpu-usage-percent". A repeated name
            // overwrites the earlier value.
            editor.putFloat(thresholdDTO.getName(), thresholdDTO.getValue()).commit();
        }
    }

    public float getThreshold(RecommendationThresholdType type) {
        String thresholdString = "";
        switch (type) {
            case CPU_USAGE_PERCENT:
                thresholdString = "cpu-usage-percent";
                break;
            case LAST_BOOT_DAYS:
                thresholdString = "last-boot-days";
                break;
            case SCREEN_BRIGHTNESS_PERCENT:
                thresholdString = "screen-brightness-percent";
                break;
            case SCREEN_TIMEOUT_SECONDS:
                thresholdString = "screen-timeout-seconds";
                break;
            case STORAGE_AVAILABLE_MB:
                thresholdString = "storage-available-mb";
                break;
            default:
                break;
        }

        // Returns -1 when no value has been saved under the key.
        return preferences.getFloat(thresholdString, -1);
    }
}
