/*
 * Alarm receiver that checks the battery and enqueues one location update when the level falls to
 * the stored threshold. While the "Activated" flag is set, each firing reads and records the
 * level, compares it with "signalFlareLowLevel", and then re-arms SignalFlareTimer, which forms a
 * repeating chain. The "signalFlareAlreadySent" flag limits sending to one update per low-battery
 * spell and is cleared once the level rises above the threshold.
 */
package com.fenvilix.features.location.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.fraud.FraudFeature;
import com.fenvilix.features.location.v5.UpdateLocationService;

public class SignalFlareTimeout extends BroadcastReceiver {

        /** The name of the file */
        public static final String PREFS_NAME = "SuperheroPrefsFile";

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);

            // We need an Editor object to make preference changes.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            ISettings settings = new SettingsAdapter(context);

            // If "Activated" is false, the timer is not re-armed, so the chain of alarms stops
            // here.
            if(sharedPreferences.getBoolean("Activated",false)){

                // All three conditions must hold: the Fraud feature is ENABLED, FraudConfig stored
                // "signalFlare" as exactly "on", and the intent carries the action that
                // SignalFlareTimer sets.
                if(settings.getFeatureState(ConfigFeature.Fraud) == ConfigFeatureState.ENABLED &&
                        sharedPreferences.getString("signalFlare", "off").compareTo("on")==0 &&
                        "com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT".equals(intent.getAction())){

                    // Reads the sticky battery broadcast by registering a null receiver. The level
                    // is -1 if the extra is missing.
                    int batteryLevel = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                    editor.putString("batteryLevel",String.valueOf(batteryLevel));
                    editor.commit();

                    // The threshold defaults to "0" when none was stored. Example: with a
                    // threshold of "15" and a level of 12, the update is sent once; a later level
                    // of 40 clears the flag, so the next drop sends again.
                    if(batteryLevel <= Double.parseDouble(sharedPreferences.getString("signalFlareLowLevel", "0"))){
                        if(!sharedPreferences.getBoolean("signalFlareAlreadySent", false)){
                            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
                            editor.putBoolean("signalFlareAlreadySent",true);
                            editor.commit();
                        }
                    }else if(sharedPreferences.getBoolean("signalFlareAlreadySent", false)){
                        editor.putBoolean("signalFlareAlreadySent",false);
                        editor.commit();
                    }


                }

                // Re-armed whenever "Activated" is set, even if the conditions above failed; start
                // itself cancels the alarm when Fraud is not ENABLED.
                SignalFlareTimer.start(context, FraudFeature.SIGNAL_FLARE_INTERVAL);
            }
        }

}
