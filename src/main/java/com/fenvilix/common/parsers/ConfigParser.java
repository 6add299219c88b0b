package com.fenvilix.common.parsers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a device config from the server: stores the state of each ConfigFeature, re-initialises
 * the Hub so newly enabled features subscribe, then raises IConfigEvent with the components keyed
 * by name. Components without a matching ConfigFeature are only passed on in the event.
 */
public class ConfigParser {
    private static final String logTag = ConfigParser.class.getSimpleName();

    private Context context;

    public ConfigParser(Context context) {
        this.context = context;
    }

    public void parse(ConfigDTO configDTO) {
        parse(configDTO, null);
    }

    /**
     * The handler, if any, is called on the main thread: fail when there is no config or applying
     * it threw, succeed otherwise.
     */
    public void parse(ConfigDTO configDTO, final ITaskHandler handler) {
        boolean succeeded = false;
        if (configDTO != null) {
            try {
                apply(configDTO);
                succeeded = true;
            } catch (RuntimeException e) {
                Log.e(logTag, "Config could not be applied", e);
            }
        }

        if (handler == null) {
            return;
        }
        final boolean result = succeeded;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    handler.succeed();
                } else {
                    handler.fail();
                }
            }
        });
    }

    private void apply(ConfigDTO configDTO) {
        ISettings settings = Hub.getSettings(context);
        Map<String, ComponentDTO> components = new HashMap<>();

        List<ComponentDTO> componentDTOs = configDTO.getComponentDTOs();
        if (componentDTOs != null) {
            for (ComponentDTO component : componentDTOs) {
                if (component == null) {
                    continue;
                }
                ConfigFeature feature = toFeature(component.getName());
                if (feature != null) {
                    if (component.isEnabled()) {
                        settings.setFeatureState(feature, ConfigFeatureState.ENABLED);
                    } else if (component.isUpsellAvailable()) {
                        settings.setFeatureState(feature, ConfigFeatureState.AVAILABLE);
                        settings.setUpsellUrl(feature, component.getUpsellUrl());
                    } else {
                        settings.setFeatureState(feature, ConfigFeatureState.DISABLED);
                    }
                }
                components.put(component.getName(), component);
            }
        }

        // Initialise first, so features enabled by this config have subscribed their parsers
        // before the event goes out.
        Hub.getInstance(context).initialise();
        Hub.getInstance(context).events().raiseEvent(IConfigEvent.class, components);
        new PingTimeStamps(context).setSettingsTimestamp(System.currentTimeMillis());
    }

    /**
     * Like ConfigFeature.exists, the name is matched ignoring case; returns null for no match.
     */
    private ConfigFeature toFeature(String name) {
        for (ConfigFeature feature : ConfigFeature.values()) {
            if (feature.name().equalsIgnoreCase(name)) {
                return feature;
            }
        }
        return null;
    }
}
