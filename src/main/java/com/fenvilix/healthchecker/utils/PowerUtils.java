package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast and, where the device
 * reports them, the BatteryManager properties.
 */
public class PowerUtils {

    /**
     * One battery reading. Values the device does not report are null, except currentPercent and
     * charging, which are always set.
     */
    public static class Reading {
        /** GOOD, COLD, DEAD, OVERHEAT, OVER_VOLTAGE, UNSPECIFIED_FAILURE, or empty when unknown */
        public String health;
        /** CHARGING, DISCHARGING, FULL, NOT_CHARGING or UNKNOWN */
        public String status;
        public String technology;
        /** design capacity in mAh */
        public Float capacity;
        public Integer averagemA;
        /** remaining charge in mAh */
        public Integer capacitymAh;
        /** raw level, out of the battery scale */
        public Integer currentLevel;
        public Integer currentPercent;
        public Integer instantmA;
        public Integer remainingnWh;
        /** millivolts */
        public Integer voltage;
        public Boolean charging;
        public Boolean powerSaveMode;
        /** degrees Celsius */
        public Double temp;
    }

    public Reading getBatteryReading(Context context) {
        Reading reading = new Reading();
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        reading.health = "";
        reading.currentPercent = -1;
        reading.charging = false;

        if (battery != null) {
            reading.health = healthName(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
            reading.status = statusName(battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
            reading.technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0) {
                reading.currentLevel = level;
                if (scale > 0) {
                    reading.currentPercent = Math.round(level * 100f / scale);
                }
            }

            int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            if (voltage >= 0) {
                reading.voltage = voltage;
            }

            int temp = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            if (temp != Integer.MIN_VALUE) {
                // reported in tenths of a degree
                reading.temp = temp / 10.0;
            }

            reading.charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                reading.averagemA = toMilli(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
                reading.instantmA = toMilli(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
                reading.capacitymAh = toMilli(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
                long energy = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                if (energy != Long.MIN_VALUE && energy > 0 && energy <= Integer.MAX_VALUE) {
                    reading.remainingnWh = (int) energy;
                }
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                reading.powerSaveMode = powerManager.isPowerSaveMode();
            }
        }

        reading.capacity = getDesignCapacity(context);
        return reading;
    }

    /**
     * Micro units to milli units; unsupported properties (MIN_VALUE, or 0 on some devices) give
     * null.
     */
    private static Integer toMilli(int micro) {
        if (micro == Integer.MIN_VALUE || micro == 0) {
            return null;
        }
        return micro / 1000;
    }

    /**
     * The design capacity from the platform power profile, which is only reachable by reflection.
     */
    private static Float getDesignCapacity(Context context) {
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfile);
            return capacity > 0 ? (float) capacity : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String healthName(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "GOOD";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "COLD";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "DEAD";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "OVERHEAT";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "OVER_VOLTAGE";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "UNSPECIFIED_FAILURE";
            default:
                return "";
        }
    }

    private static String statusName(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "CHARGING";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "DISCHARGING";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "FULL";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "NOT_CHARGING";
            default:
                return "UNKNOWN";
        }
    }
}
