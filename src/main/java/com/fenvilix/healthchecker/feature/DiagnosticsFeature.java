package com.fenvilix.healthchecker.feature;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.push.DiagnosticNotificationHandler;
import com.fenvilix.healthchecker.state.config.DiagnosticsConfigParser;
import com.fenvilix.healthchecker.utils.TimerConfiguration;

/**
 * Entry point for Diagnostics.
 * <p/>
 * This Feature is also responsible for handling the state and lifecycle of
 * TimerConfig.
 * <p/>
 */
public class DiagnosticsFeature extends ConfigFeatureBase {

    /**
     * Required for {@link java.io.Serializable}.
     */
    private static final long serialVersionUID = 6941041117599989718L;

    /**
     * The feature ID.
     */
    public static String        ID             = ConfigFeature.Diagnostics.toString();

    /**
     * Constructor.
     *
     * @param context
     *            The context.
     */
    public DiagnosticsFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Diagnostics;
    }

    @Override
    public void initialise() {
        // Timers are stopped on every initialise, so none carry over from a previous run of the
        // feature.
        new TimerConfiguration(context).stopTimers();
        // Subscribes the config parser so diagnostics config events reach it.
        Hub.getInstance(context).events().subscribe(new DiagnosticsConfigParser()).subscribe(new DiagnosticNotificationHandler());
    }

    @Override
    public void shutDown() {
        // Unsubscribes both handlers; unSubscribe returns the event bus so the calls can be
        // chained.
        Hub.getInstance(context).events().unSubscribe(DiagnosticNotificationHandler.class).unSubscribe(DiagnosticsConfigParser.class);
    }

}
