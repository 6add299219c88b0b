/*
 * Names the values a battery drain test records: start level, end level and elapsed time. Each
 * carries a hyphenated name that getTestValueName returns.
 */
package com.fenvilix.healthchecker.session.dto;

public enum TestResultValueType {

    BATTERY_DRAIN_START_LEVEL_PERCENT("start-level-percent"),
    BATTERY_DRAIN_END_LEVEL_PERCENT("end-level-percent"),
    BATTERY_DRAIN_TIME_ELAPSED_SECONDS("time-elapsed-seconds");

    private String testValueName;

    TestResultValueType(final String testValueName) {
        this.testValueName = testValueName;
    }

    public String getTestValueName() {
        return testValueName;
    }
}
