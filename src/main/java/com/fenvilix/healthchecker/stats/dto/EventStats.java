package com.fenvilix.healthchecker.stats.dto;

/**
 * Aggregates for one event type and state: how many events and their durations in minutes.
 */
public class EventStats {

    public int count;
    public int total;
    public int min;
    public int max;
    public int avg;

    @Override
    public String toString() {
        return "EventStats{" +
                "count=" + count +
                ", total=" + total +
                ", min=" + min +
                ", max=" + max +
                ", avg=" + avg +
                '}';
    }
}
