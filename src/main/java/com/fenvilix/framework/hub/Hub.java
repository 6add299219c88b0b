package com.fenvilix.framework.hub;

import android.content.Context;

import com.fenvilix.common.licensing.Activate;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.hub.executors.InhanceExecutors;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.Arrays;

public class Hub implements IHub
{

    /**
     * Volatile so the double-checked lock publishes the instance safely.
     */
    static volatile IHub instance;
    static volatile ISettings settings;

    Context context;
    FeatureCollection features;
    Events events;
    private InhanceExecutors executors;

    static final Object lock = new Object();

    /**
     * The hub being set up, guarded by lock; only the thread holding the lock can see it.
     */
    private static Hub pending;

    public static Hub getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (lock)
            {
                if (null == instance)
                {
                    if (null != pending)
                    {
                        return pending;
                    }
                    Hub hub = new Hub(context.getApplicationContext());
                    pending = hub;
                    try
                    {
                        hub.setup();
                        instance = hub;
                    }
                    finally
                    {
                        pending = null;
                    }
                }
            }
        }
        return (Hub) instance;
    }

    public static ISettings getSettings(Context context)
    {
        // This is not synchronized, so two threads may each create a SettingsAdapter; the last one
        // written wins.
        if (null == settings)
        {
            settings = new SettingsAdapter(context);
        }
        return settings;
    }

    private Hub(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the executors, events and feature collection, then initialises the features
     */
    private void setup()
    {
        executors = new InhanceExecutors();
        events = new Events(context);
        // This is the shared FeatureCollection singleton, so features are loaded once for the
        // whole process.
        features = FeatureCollection.getInstance(context);

        initialise();
    }

    @Override
    public IEvents events() {

        return events;
    }

    @Override
    public InhanceExecutors executors() {
        return executors;
    }

    @Override
    public IHub initialise() {
        features.initialise();

        return this;
    }

    @Override
    public void goHome() {
        // "Home" is looked up as a feature id, compared case-insensitively; if no enabled feature
        // has that id, nothing happens.
        launch("Home");
    }

    /**
     * Invokes the specified feature's launch method with passed in params, effectively starting the execution of that feature.
     * The first parameter must be the featureName and then any other parameters that map to the feature's launch methodParams.
     *
     * @param params the featureName and the other params for the launch method
     * @return {@code true} if execution was successful, {@code false} otherwise
     */
    @Override
    public boolean launch(String... params) {
        // An empty params array throws ArrayIndexOutOfBoundsException. The first element is the
        // feature id, and the rest are passed on, e.g. ("Home","a") calls launch("a").
        String title = params[0];
        IFeature feature = features.getFeature(title);
        if (null != feature) {
            if (params.length > 1)
            {
                return feature.launch(Arrays.copyOfRange(params, 1, params.length));
            }

            return feature.launch();
        }
        return false;
    }

    @Override
    public boolean exec(String featureId, String target, Object value) {
        IFeature feature = features.getFeature(featureId);
        if (null != feature) {
            return feature.exec(target, value);
        }
        return false;
    }

    @Override
    public IHub setScene(String featureId, String target, IPlay play)
    {
        // Unlike exec and getScene, this also reaches disabled features.
        features.setScene(featureId, target, play);
        return this;
    }

    @Override
    public Play getScene(String featureId, String target)
    {
        IFeature feature = features.getFeature(featureId);
        if (null == feature) {
            return null;
        }
        return feature.getScene(target);
    }

    @Override
    public void activate(String licence) {
        // A new Activate is built on every call, so nothing is cached here.
        Activate activate = new Activate(context);
        activate.activate(licence);
    }

    @Override
    public boolean isActivated() {
        Activate activate = new Activate(context);
        return activate.isActivated();
    }
}
