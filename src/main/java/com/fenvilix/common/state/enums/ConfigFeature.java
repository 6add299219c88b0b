/*
 * Names the configurable features; exists reports whether a string matches any feature name,
 * ignoring case.
 */
package com.fenvilix.common.state.enums;

public enum ConfigFeature {
    Antitheft, Parental, Malware, DataBackup, DataTransfer, Fraud, TradeIn, MessageCenter, Diagnostics,
    DeviceHealth, Recommendations, FaultCheck, TechChecker, WifiOffload, MyAccount, Insurance, Core, Lease;
    static ConfigFeature[] values = values();
    public static boolean exists(String test) {
        for (ConfigFeature item : values) {
            // Matching ignores case, so "wifioffload" finds WifiOffload, while null matches
            // nothing.
            if (item.toString().equalsIgnoreCase(test)) {
                return true;
            }
        }

        return false;
    }
}
