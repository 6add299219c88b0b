package com.fenvilix.healthchecker.utils;

import java.util.Date;

/**
 * Helpers for the collected measurements.
 */
public class MeasurementUtils {

    /**
     * Whole minutes between two times; rates per hour are worked out from it.
     */
    public static int calcDuration(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / 60000L);
    }
}
