/*
 * Lists the test attribute keys, and each constant holds the hyphenated string name that
 * getTestAttributeName returns.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

public enum TestAttributeType {

    THRESHOLD_DRAIN_TIME_SECONDS("threshold-drain-time-seconds"),
    THRESHOLD_MIN_START_LEVEL_PERCENT("threshold-drain-min-start-level-percent"),
    THRESHOLD_MAX_START_LEVEL_PERCENT("threshold-drain-max-start-level-percent"),
    THRESHOLD_DRAIN_DROP_PERCENT("threshold-drain-drop-percent"),
    THRESHOLD_MAX_TEMPERATURE_CELCIUS("threshold-battery-max-temperature-celcius");

    /**
     * Set once in the constructor and never changed afterwards, so each constant maps to exactly
     * one string.
     */
    private String testAttributeName;

    TestAttributeType(String testAttributeName) {

        this.testAttributeName = testAttributeName;

    }

    public String getTestAttributeName() {
        return testAttributeName;
    }

}
