/*
 * Extends the device health feature so that, when trade mode is enabled in the diagnostics
 * settings, launching runs the trade flow instead of the inherited behaviour.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

public class HealthFeature extends DeviceHealthFeature {

    private DiagnosticsSettingsAdapter settingsAdapter;

    public HealthFeature(Context context) {
        super(context);
        settingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {
        if (settingsAdapter.tradeEnabled()) {
            // The trade test manager is installed on the diagnostics session before the trade play
            // starts, so the play runs under it.
            DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
            PlayerActivity.run(context, new TradeFlow().getPlay(context));
            return true;
        }

        // With trade mode off, the decision and result come entirely from the parent launch.
        return super.launch(args);
    }

}
