package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores when each kind of server data was last fetched, mirroring the timestamps of the ping
 * response, in its own prefs file. Getters return 0 when no time was ever stored.
 */
public class PingTimeStamps {
    public static final String PREFS_NAME = "PingPrefsFile";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PingTimeStamps(Context con) {
        // Mode 0 is private mode.
        this.prefs = con.getSharedPreferences(PREFS_NAME, 0);
        // One editor is shared by all setters; each setter commits at once.
        this.editor = prefs.edit();
    }

    public long getStateTimestamp() {
        return prefs.getLong("stateTimestamp", 0);
    }

    public void setStateTimestamp(long time) {
        editor.putLong("stateTimestamp", time).commit();
    }

    public long getSettingsTimestamp() {
        return prefs.getLong("settingsTimestamp", 0);
    }

    public void setSettingsTimestamp(long time) {
        editor.putLong("settingsTimestamp", time).commit();
    }

    public long getCommandTimestamp() {
        return prefs.getLong("commandTimestamp", 0);
    }

    public void setCommandTimestamp(long time) {
        editor.putLong("commandTimestamp", time).commit();
    }

    public long getValuationTimestamp() {
        return prefs.getLong("valuationTimestamp", 0);
    }

    public void setValuationTimestamp(long time) {
        editor.putLong("valuationTimestamp", time).commit();
    }

    public long getCustomerConfigTimestamp() {
        return prefs.getLong("customerConfigTimestamp", 0);
    }

    public void setCustomerConfigTimestamp(long time) {
        editor.putLong("customerConfigTimestamp", time).commit();
    }

    public long getSubscriptionTime() {
        return prefs.getLong("subscriptionTime", 0);
    }

    public void setSubscriptionTime(long time) {
        editor.putLong("subscriptionTime", time).commit();
    }
}
