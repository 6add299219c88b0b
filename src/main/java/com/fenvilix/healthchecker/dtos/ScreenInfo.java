/*
 * Serializable bean carrying screen fields, filled by ScreenInfoCollector and read back through
 * getters. Brightness is a fraction from 0 to 1 and the timeout is whole seconds; the mode and
 * stay-on fields hold label strings such as AUTOMATIC or NEVER, or null when the setting was
 * unmapped or never read.
 */
package com.fenvilix.healthchecker.dtos;

import java.io.Serializable;

public class ScreenInfo implements Serializable{
    /**
     * ScreenInfoCollector sets this to an empty string rather than leaving it null.
     */
    private String screenType;
    private String screenResolution;
    private String screenManufacturer;
    private String screenBrightnessMode;
    private Float screenBrightness; //goes from 0 to 1
    private Integer screenTimeout; //in seconds
    /**
     * Holds one of the BATTERY_PLUGGED_* labels or NEVER, or null below API 17 or for an unmapped
     * value.
     */
    private String stayOnWhilePluggedIn;

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public String getScreenManufacturer() {
        return screenManufacturer;
    }

    public void setScreenManufacturer(String screenManufacturer) {
        this.screenManufacturer = screenManufacturer;
    }

    public String getScreenBrightnessMode() {
        return screenBrightnessMode;
    }

    public void setScreenBrightnessMode(String screenBrightnessMode) {
        this.screenBrightnessMode = screenBrightnessMode;
    }

    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(Float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public Integer getScreenTimeout() {
        return screenTimeout;
    }

    public void setScreenTimeout(Integer screenTimeout) {
        this.screenTimeout = screenTimeout;
    }

    public String getStayOnWhilePluggedIn() {
        return stayOnWhilePluggedIn;
    }

    public void setStayOnWhilePluggedIn(String stayOnWhilePluggedIn) {
        this.stayOnWhilePluggedIn = stayOnWhilePluggedIn;
    }
}
