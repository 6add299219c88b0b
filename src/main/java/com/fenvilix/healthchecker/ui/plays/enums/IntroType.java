package com.fenvilix.healthchecker.ui.plays.enums;

/**
 * Identifies all possible provided introductions
 *
 */
public enum IntroType {
    /**
     * Buttons introduction
     */
    DEVICE_BUTTON_ALL,
    /**
     * Glass selector introduction
     */
    DEVICE_GLASS_SELECTOR,
    /**
     * Mirror test introduction
     */
    DEVICE_MIRROR,
    /**
     * Buddy target introduction
     */
    DEVICE_BUDDY_TARGET,
    /**
     * Touch test introduction
     */
    DEVICE_TOUCH,
    /**
     * Speaker test introduction
     */
    DEVICE_AUDIO_SPEAKER,
    /**
     * Headphone test introduction
     */
    DEVICE_AUDIO_HEADPHONE,
    /**
     * Charging test introduction
     */
    DEVICE_CHARGING,
    /**
     * Earpiece test introduction
     */
    DEVICE_AUDIO_EARPIECE,
    /**
     * Microphone test introduction
     */
    DEVICE_AUDIO_MICROPHONE,
    /**
     * Front camera test introduction
     */
    DEVICE_CAMERA_FRONT,
    /**
     * Back camera test introduction
     */
    DEVICE_CAMERA_BACK,
    /**
     * Dead pixels test introduction
     */
    DEVICE_PIXELS,
    /**
     * Front flash camera test introduction
     */
    DEVICE_CAMERA_FRONT_FLASH,
    /**
     * Flash camera test introduction
     */
    DEVICE_CAMERA_BACK_FLASH,
    /**
     * Battery drain test introduction
     */
    DEVICE_BATTERY_DRAIN,
    /**
     * All tests introduction
     */
    ALL
}
