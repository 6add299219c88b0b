/*
 * Holds the minimum, maximum and average process counts as nullable integers, and the matching
 * memory figures as nullable longs. Unlike BatteryStats, toString prints any unset field as null.
 */
package com.fenvilix.healthchecker.stats.dto;

public class ProcessStats {

    public Integer minProcesses;
    public Integer maxProcesses;
    public Integer avgProcesses;

    public Long minMemory;
    public Long maxMemory;
    public Long avgMemory;

    @Override
    public String toString() {
        return "ProcessStats{" +
                "minProcesses=" + minProcesses +
                ", maxProcesses=" + maxProcesses +
                ", avgProcesses=" + avgProcesses +
                ", minMemory=" + minMemory +
                ", maxMemory=" + maxMemory +
                ", avgMemory=" + avgMemory +
                '}';
    }
}
