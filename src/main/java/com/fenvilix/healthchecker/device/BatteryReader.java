/*
 * Thin wrapper that keeps a Context and passes it to a new PowerUtils on each call to obtain a
 * battery reading.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;

import com.fenvilix.healthchecker.utils.PowerUtils;

public class BatteryReader {

    private Context context;

    public BatteryReader(Context context) {
        this.context = context;
    }

    public PowerUtils.Reading readBattery() {
        PowerUtils powerUtils = new PowerUtils();

        return powerUtils.getBatteryReading(context);
    }
}
