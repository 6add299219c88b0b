/*
 * Base receiver for broadcast-driven collection triggers. Each broadcast stores the application
 * context, the intent and a fresh settings adapter in fields. Subclasses read these fields in
 * onTrigger, which runs only when the Diagnostics feature is ENABLED.
 */
package com.fenvilix.healthchecker.collection.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

public abstract class TriggerReceiver extends BroadcastReceiver {
    protected Context context;
    protected Intent intent;
    protected DiagnosticsSettingsAdapter settings;

    // Called only while the diagnostics feature is enabled
    protected abstract void onTrigger();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fields are refreshed on every broadcast before onTrigger runs, so subclasses always
        // see the current intent.
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.settings = new DiagnosticsSettingsAdapter(context);
        if (settings.getFeatureState(ConfigFeature.Diagnostics).equals(ConfigFeatureState.ENABLED)) {
            onTrigger();
        }
    }
}
