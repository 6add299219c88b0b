/*
 * Holds battery statistics as public, nullable boxed integers: charge count and charge times,
 * minimum, maximum and average battery level, average charge and discharge deltas, and an average
 * capacity.
 */
package com.fenvilix.healthchecker.stats.dto;

public class BatteryStats {

    //Charge Stats
    public Integer chargeCount;
    public Integer totalChargeTime;
    public Integer avgChargeTime;
    public Integer minChargeTime;
    public Integer maxChargeTime;

    //Battery Stats
    public Integer minLevel;
    public Integer maxLevel;
    public Integer avgLevel;

    //Charge/discharge
    public Integer chargeAvgDelta;
    public Integer dischargeAvgDelta;

    public Integer averageCapacity;

    @Override
    public String toString() {
        // Each null field prints as an empty value rather than the word null, so an unset count
        // appears as "chargeCount=," and a set one as "chargeCount=3,".
        return "BatteryStats{" +
                "chargeCount=" + (chargeCount != null ? chargeCount : "") +
                ", totalChargeTime=" + (totalChargeTime != null ? totalChargeTime : "") +
                ", avgChargeTime=" + (avgChargeTime != null ? avgChargeTime : "") +
                ", minChargeTime=" + (minChargeTime != null ? minChargeTime : "") +
                ", maxChargeTime=" + (maxChargeTime != null ? maxChargeTime : "") +
                ", minLevel=" + (minLevel != null ? minLevel : "") +
                ", maxLevel=" + (maxLevel != null ? maxLevel : "") +
                ", avgLevel=" + (avgLevel != null ? avgLevel : "") +
                ", chargeAvgDelta=" + (chargeAvgDelta != null ? chargeAvgDelta : "") +
                ", dischargeAvgDelta=" + (dischargeAvgDelta != null ? dischargeAvgDelta : "") +
                ", averageCapacity=" + (averageCapacity != null ? averageCapacity : "") +
                '}';
    }
}
