package com.fenvilix.healthchecker.ui.plays.enums;

/**
 * Identifies all possible provided tests
 *
 */
public enum TestType {
    /**
     * Home button test
     */
    DEVICE_BUTTON_HOME,
    /**
     * Power button test
     */
    DEVICE_BUTTON_POWER,
    /**
     * Volume up button test
     */
    DEVICE_BUTTON_VOLUME_UP,
    /**
     * Volume down button test
     */
    DEVICE_BUTTON_VOLUME_DOWN,
    /**
     * All button tests
     */
    DEVICE_BUTTON_ALL_BUTTONS,
    /**
     * Mirror test
     */
    DEVICE_MIRROR,
    /**
     * Buddy target test
     */
    DEVICE_BUDDY_TARGET,
    /**
     * Buddy communication test
     */
    DEVICE_BUDDY_BUDDY,
    /**
     * Touch screen test
     */
    DEVICE_TOUCH,
    /**
     * Battery health/condition test
     */
    DEVICE_BATTERY_CONDITION,
    /**
     * Microphone test
     */
    DEVICE_MICROPHONE,
    /**
     * Speaker test
     */
    DEVICE_AUDIO_SPEAKER,
    /**
     * Earpiece test
     */
    DEVICE_AUDIO_EARPIECE,
    /**
     * Headphone test
     */
    DEVICE_AUDIO_HEADPHONE,
    /**
     * Front camera test
     */
    DEVICE_CAMERA_FRONT,
    /**
     * Back camera test
     */
    DEVICE_CAMERA_BACK,
    /**
     * Front camera flash test
     */
    DEVICE_CAMERA_FRONT_FLASH,
    /**
     * Back camera flash test
     */
    DEVICE_CAMERA_BACK_FLASH,
    /**
     * Battery charging test
     */
    DEVICE_BATTERY_CHARGING,
    /**
     * Battery status test
     */
    DEVICE_BATTERY_STATUS,
    /**
     * Battery drain test
     */
    DEVICE_BATTERY_DRAIN,
    /**
     * Automatic tests
     */
    DEVICE_AUTOMATIC_TESTS,
    /**
     * Wifi test
     */
    DEVICE_WIFI,
    /**
     * Data network test
     */
    DEVICE_CELL_DATA,
    /**
     * Dead pixel test
     */
    DEVICE_PIXELS,
    /**
     * Bluetooth test
     */
    DEVICE_BLUETOOTH,
    /**
     * Detect SIM test
     */
    DEVICE_DETECT_SIM,
    /**
     * All tests
     */
    ALL
}
