/*
 * Holds the string constants that the test code shares: test names, metric names, result values,
 * state values and result-type labels. Each is a public static final String set from a literal, so
 * Java inlines the value into any class that uses it, and callers must be recompiled after a value
 * changes.
 */
package com.fenvilix.healthchecker.session.evaluation;

/**
 * Class used to store constants used throughout the test methods
 */

public class TestConstants {

    /** The constants below mostly represent names of the different tests. */

    public static final String TEST_NAME_BATTERY_CHARGE = "battery-charge";
    /**
     * Test name values are lowercase and hyphenated with the category first, such as
     * "battery-drain" for the drain test.
     */
    public static final String TEST_NAME_BATTERY_DRAIN = "battery-drain";
    public static final String TEST_NAME_BATTERY_HEALTH = "battery-health";
    public static final String TEST_NAME_BATTERY_TEMP = "battery-temperature";

    /**
     * This is a metric name placed among the test names; its value follows the uppercase,
     * separator-free metric style.
     */
    public static final String METRIC_TEST_HOME_BUTTON = "HOMEBUTTON";

    /**
     * The value orders its words as "charge-hold", while the constant name says HOLDSCHARGE, so a
     * search by one will not find the other.
     */
    public static final String TEST_NAME_BATTERY_HOLDSCHARGE = "battery-charge-hold";
    public static final String TEST_NAME_BLUETOOTH = "detect-bluetooth";
    /**
     * This is another metric constant mixed in with the test names.
     */
    public static final String METRIC_TEST_CELLDATA = "CELLDATA";
    public static final String TEST_NAME_CAMERA_BACK = "camera-back";
    public static final String TEST_NAME_CELLDATA = "network-cellular";
    public static final String TEST_NAME_CAMERA_FRONT = "camera-front";
    public static final String TEST_NAME_CAMERA_BACK_FLASH = "camera-back-flash";
    public static final String TEST_NAME_BUTTON_UP = "button-volume-up";
    public static final String TEST_NAME_BUTTON_DOWN = "button-volume-down";
    public static final String TEST_NAME_AUDIO_HEADPHONE = "audio-headphone";
    public static final String TEST_NAME_AUDIO_SPEAKER = "audio-speaker";
    public static final String TEST_NAME_AUDIO_MICROPHONE = "audio-microphone";
    public static final String TEST_NAME_AUDIO_EARPIECE = "audio-earpiece";
    public static final String TEST_NAME_SCREEN_CRACK = "display-crack";
    public static final String TEST_NAME_PIXELS = "display-pixel";
    public static final String TEST_NAME_TOUCH = "display-touch";
    public static final String TEST_NAME_BUTTON_POWER = "button-power";
    public static final String TEST_NAME_BUTTON_HOME = "button-home";
    public static final String TEST_NAME_SIM = "detect-sim";
    public static final String TEST_NAME_VIBRATION = "device-vibration";
    public static final String TEST_NAME_WIFI = "network-wifi";
    public static final String TEST_NAME_GPS = "signal-gps";
    public static final String TEST_NAME_ACCELEROMETER = "sensor-accelerometer";
    public static final String TEST_NAME_GYROSCOPE = "sensor-gyroscope";
    public static final String TEST_NAME_MAGNETOMETER = "sensor-magnetometer";

    /** The constants below represent metric names for test results. */

    public static final String METRIC_TEST_MAGNETOMETER = "MAGNETOMETER";
    /**
     * Metric values are uppercase with words run together, so the volume-up metric is
     * "VOLUMEUPBUTTON".
     */
    public static final String METRIC_TEST_GYROSCOPE = "GYROSCOPE";
    public static final String METRIC_TEST_ACCELEROMETER = "ACCELEROMETER";
    public static final String METRIC_TEST_WIFI = "WIFI";
    public static final String METRIC_TEST_TOUCH = "TOUCH";
    public static final String METRIC_TEST_POWER_BUTTON = "POWERBUTTON";
    public static final String METRIC_TEST_BATTERY_CHARGE = "BATTERYCHARGE";
    public static final String METRIC_TEST_VOLUME_UP = "VOLUMEUPBUTTON";
    public static final String METRIC_TEST_VOLUME_DOWN = "VOLUMEDOWNBUTTON";
    public static final String METRIC_TEST_BATTERY_HOLDSCHARGE = "BATTERYHOLDSCHARGE";
    public static final String METRIC_TEST_SCREEN = "SCREENCRACKED";
    /**
     * OEMLOCKED and DEVICECOLOUR have no matching TEST_NAME constant in this class.
     */
    public static final String METRIC_TEST_OEM_LOCKED = "OEMLOCKED";
    public static final String METRIC_TEST_DEVICECOLOUR = "DEVICECOLOUR";

    /** The constants below define possible test results (final). */

    public static final String RESULT_PASS = "WORKING";
    public static final String RESULT_FAIL = "NOT_WORKING";
    /**
     * This value is the same string as STATE_INDETERMINATE, so comparing strings alone cannot tell
     * a result from a state.
     */
    public static final String RESULT_UNKNOWN = "INDETERMINATE";

    /** The constants below define possible test states (final). */

    public static final String STATE_PASSED = "PASSED";
    public static final String STATE_FAILED = "FAILED";
    public static final String STATE_INDETERMINATE = "INDETERMINATE";
    public static final String STATE_SKIPPED = "SKIPPED";
    /**
     * Unlike the other states, these two values keep the "STATE_" prefix, so each value equals its
     * constant name.
     */
    public static final String STATE_PERMISSION_NEEDED = "STATE_PERMISSION_NEEDED";
    public static final String STATE_NOT_RUN = "STATE_NOT_RUN";

    /** The constants below are used to describe which type of test results are being communicated (final). */

    public static final String TYPE_BOOLEAN = "BOOLEAN";
    public static final String TYPE_EPIC = "EPIC";

}
