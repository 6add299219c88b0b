/*
 * Wires fraud configuration into the hub. initialise subscribes a new FraudConfig so that config
 * events reach it. shutDown unsubscribes that listener by class and cancels any pending
 * signal-flare alarm.
 */
package com.fenvilix.features.fraud;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.features.location.utils.SignalFlareTimer;
import com.fenvilix.framework.hub.Hub;

public class FraudFeature  extends ConfigFeatureBase {


    /**
     * Minutes between battery checks. The field is static and not final, so each start call reads
     * whatever value it holds at that moment.
     */
    public static int SIGNAL_FLARE_INTERVAL = 20;

    public FraudFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        Hub.getInstance(context)
                .events()
                .subscribe(new FraudConfig());
    }

    @Override
    public void shutDown() {
        Log.d("FraudFeature","Shutdown");

        Hub.getInstance(context)
                .events()
                    .unSubscribe(FraudConfig.class);

        // Cancelling breaks the chain, because SignalFlareTimeout re-arms the timer each time it
        // fires.
        SignalFlareTimer.cancel(context);
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Fraud;
    }

    @Override
    public String getFeatureId() {
        return "Fraud";
    }
}
