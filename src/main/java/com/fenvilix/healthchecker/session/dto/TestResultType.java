/*
 * Enumerates the tests the checker knows, pairing each with the name stored in TestResult's "Name"
 * field and a string resource for its label. getDisplayLabel turns an entry into display text, and
 * falls back to the constant's own name when no resource is given. findByTestName maps a test name
 * back to its entry. TestResult copies its name from here at construction, and TestResultConverter
 * switches on these constants to fill a UsageSummary.
 */
package com.fenvilix.healthchecker.session.dto;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fenvilix.healthchecker.R;

/**
 * List of the available test names
 * and the labels used to display
 * the test results to the user.
 */
public enum TestResultType {

    DEVICE_BUTTON_HOME("button-home", R.string.health_checker__functioning_home_button_functions),
    DEVICE_BUTTON_POWER("button-power", R.string.health_checker__functioning_power_button_functions),
    DEVICE_BUTTON_VOLUME_UP("button-volume-up", R.string.health_checker__functioning_volume_up_button_functions),
    DEVICE_BUTTON_VOLUME_DOWN("button-volume-down", R.string.health_checker__functioning_volume_down_button_functions),
    DEVICE_TOUCH("display-touch", R.string.health_checker__touch_screen_question),
    DEVICE_SCREEN("display-crack", R.string.health_checker__screen_not_cracked_chipped),
    DEVICE_WIFI("network-wifi", R.string.health_checker__wifi_functions),
    DEVICE_CELL_DATA("network-cellular", R.string.health_checker__cellular_data_functions),
    DEVICE_GYROSCOPE("sensor-gyroscope", R.string.health_checker__gyroscope_functions),
    DEVICE_MAGNETOMETER("sensor-magnetometer", R.string.health_checker__magnetometer_functions),
    DEVICE_ACCELEROMETER("sensor-accelerometer", R.string.health_checker__accelerometer_functions),
    DEVICE_BATTERY_CHARGING("battery-charge", R.string.health_checker__device_charge_functions),
    DEVICE_BATTERY_TEMPERATURE("battery-temperature", R.string.health_checker__battery_temperature_functions),
    DEVICE_BATTERY_HEALTH_STATUS("battery-health", R.string.health_checker__battery_health_functions),
    DEVICE_BATTERY_HOLDING_CHARGE("battery-charge-hold", R.string.health_checker__holds_charge_works),
    DEVICE_BATTERY_DRAIN_TEST("battery-drain", R.string.health_checker__battery_drain_functions),
    DEVICE_MICROPHONE_TEST("audio-microphone", R.string.health_checker__microphone_functions),
    DEVICE_CAMERA_BACK_TEST("camera-back", R.string.health_checker__rear_camera_functions),
    DEVICE_CAMERA_FRONT_TEST("camera-front", R.string.health_checker__front_camera_functions),
    DEVICE_CAMERA_BACK_FLASH_TEST("camera-back-flash", R.string.health_checker__rear_flash_functions),
    /**
     * A display id of -1 marks an entry with no label resource. getDisplayLabel then builds the
     * text from the constant name, which here gives "device camera front flash test".
     */
    DEVICE_CAMERA_FRONT_FLASH_TEST("camera-front-flash", -1),
    DEVICE_DETECT_SIM("detect-sim", R.string.health_checker__sim_functions),
    DEVICE_AUDIO_SPEAKER_TEST("audio-speaker", R.string.health_checker__loudspeaker_functions),
    DEVICE_AUDIO_EARPIECE_TEST("audio-earpiece", R.string.health_checker__earpiece_functions),
    DEVICE_AUDIO_HEADPHONE_TEST("audio-headphone", R.string.health_checker__headphone_functions),
    DEVICE_PIXELS("display-pixel", R.string.health_checker__display_functions_properly),
    /**
     * These three entries have neither a test name nor a label. findByTestName can never return
     * them, because empty input returns null before the loop runs. Their label is derived from the
     * constant name, for example "device oem lock".
     */
    DEVICE_OEM_LOCK("", -1),
    DEVICE_GOOGLE_ACCOUNT("", -1),
    DEVICE_BLUETOOTH("detect-bluetooth", R.string.health_checker__bluetooth_functions),
    DEVICE_ROOTED("", -1);

    private String testName;
    /**
     * Android string resource id. Only values above zero are looked up; -1 selects the name-based
     * fallback.
     */
    private int resultDisplayId;

    TestResultType(String testName, int resultDisplayId) {
        this.testName = testName;
        this.resultDisplayId = resultDisplayId;
    }

    public String getTestName() {
        return this.testName;
    }

    @Override
    public String toString() {
        return "TestResultType{" +
                "testName='" + testName + '\'' +
                '}';
    }

    public String getDisplayLabel(Context context) {
        final Resources res = context.getResources();
        // Any id of zero or below skips the lookup. Resources are fetched before this check, so
        // context must be non-null even for entries without a resource.
        if (resultDisplayId > 0) {
            return res.getString(resultDisplayId);
        }

        // The fallback lower-cases the constant name and turns underscores into spaces:
        // DEVICE_ROOTED becomes "device rooted".
        return this.name().toLowerCase().replaceAll("_", " ");
    }

    /**
     * Case-insensitive linear search in declaration order, returning the first entry whose test
     * name matches. For example, "Button-Home" resolves to DEVICE_BUTTON_HOME. Null, empty or
     * unknown input gives null.
     */
    public static TestResultType findByTestName(final String testName) {
        if (TextUtils.isEmpty(testName)) {
            return null;
        }

        for (TestResultType testResultType : TestResultType.values()) {
            if (testName.equalsIgnoreCase(testResultType.getTestName())) {
                return testResultType;
            }
        }

        return null;
    }
}
