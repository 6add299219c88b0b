/*
 * Maps the Diagnostics component of the server config onto three cutoff switches and their integer
 * values: data-reading uptime, minimum battery percentage and battery uptime. onEvent first writes
 * each switch from enabled, then walks the Diagnostics features and writes the matching cutoff
 * from its Time property. Cutoff values are written whether or not the matching switch is on.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;
import java.util.Map;

public class DiagnosticsConfigParser implements IConfigEvent {

    private static final String COMPONENT_DIAGNOSTICS = "Diagnostics";

    private static final String COMPONENT_DATA_UPTIME = "DataUptime";
    private static final String COMPONENT_MIN_PERCENTAGE = "BatteryMinPercentage";
    private static final String COMPONENT_BATTERY_UPTIME = "BatteryUptime";

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        // Only null stops early. An empty map still runs the flag writes, setting all three
        // switches to false.
        if (components == null) {
            return;
        }

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        diagnosticsSettingsAdapter.setDataReadingCutoffEnabled(enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_DATA_UPTIME));
        diagnosticsSettingsAdapter.setBatteryPercentageCutoffEnabled(enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_MIN_PERCENTAGE));
        diagnosticsSettingsAdapter.setBatteryUptimeCutoffEnabled(enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_BATTERY_UPTIME));

        ComponentDTO diagnostics = components.get(COMPONENT_DIAGNOSTICS);
        if (diagnostics == null) {
            return;
        }

        List<FeatureDTO> componentFeatures = diagnostics.getFeatureDTOs();
        if (componentFeatures != null) {
            for (FeatureDTO feature : componentFeatures) {
                // All three cutoffs read the property named Time, the battery percentage included.
                // A Time of "30" stores 30. A non-String value throws ClassCastException and
                // non-numeric text throws NumberFormatException out of onEvent, so cutoffs from
                // earlier features stay written.
                if (feature.getFeature().equalsIgnoreCase(COMPONENT_DATA_UPTIME) && feature.getProperty("Time") != null) {
                    diagnosticsSettingsAdapter.setDataReadingCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                } else if (feature.getFeature().equalsIgnoreCase(COMPONENT_MIN_PERCENTAGE) && feature.getProperty("Time") != null) {
                    diagnosticsSettingsAdapter.setBatteryPercentageCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                } else if (feature.getFeature().equalsIgnoreCase(COMPONENT_BATTERY_UPTIME) && feature.getProperty("Time") != null) {
                    diagnosticsSettingsAdapter.setBatteryUptimeCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                }
            }
        }
    }

    /**
     * Needs the component to exist, be enabled and have features. The first exact, case-sensitive
     * name match returns that feature's flag, and otherwise the result is false.
     */
    private boolean enabled(Map<String, ComponentDTO> components, String componentName, String featureName) {
        ComponentDTO component = components.get(componentName);
        if (component != null && component.getFeatureDTOs() != null && component.isEnabled()) {
            for (FeatureDTO feature : component.getFeatureDTOs()) {
                Log.d("ENABLED", feature.getFeature() + " " + feature.isEnabled());

                if (feature.getFeature().equals(featureName)) {
                    return feature.isEnabled();
                }
            }
        }

        return false;
    }
}
