/*
 * Reads the server-sent component map and turns it into diagnostics settings: on/off flags for
 * call-centre dialling, chat bot and six DeviceHealth features, plus a crack-detection threshold.
 * onEvent asks the two enabled helpers for each flag and writes the results through a fresh
 * DiagnosticsSettingsAdapter. It then scans the DeviceHealth features and hands each
 * crack-detection entry to setCrackThresholdValue. Flags are written before the threshold, and a
 * map without DeviceHealth still gets its DeviceHealth flags written as false.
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

public class DeviceHealthConfigParser implements IConfigEvent {
    private static final String TAG = "DeviceHealthConfigParse";

    private static final String COMPONENT_DEVICE_HEALTH = "DeviceHealth";
    private static final String COMPONENT_DIAL_CALL_CENTRE = "DialCallCentre";
    private static final String COMPONENT_CHATBOT = "ChatBot";

    private static final String FEATURE_TRADE = "Diagnostics_TradeIn";
    private static final String FEATURE_MIRROR_TEST = "Mirror";
    private static final String FEATURE_BUDDY = "Buddy";
    private static final String FEATURE_CRACK_DETECTION = "Crack_detection_threshold";
    private static final String FEATURE_PIN = "Pin";
    private static final String FEATURE_PID_REQUIRED = "pid_needed";

    /**
     * A null or empty map returns before any write, so earlier settings stay. Any other map
     * overwrites every flag below, and entries that are absent become false.
     */
    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        if (components == null || components.isEmpty()) {
            return;
        }

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        diagnosticsSettingsAdapter.setDialCallCentreEnabled(enabled(components, COMPONENT_DIAL_CALL_CENTRE));
        diagnosticsSettingsAdapter.setChatBotEnabled(enabled(components, COMPONENT_CHATBOT));
        diagnosticsSettingsAdapter.setTradeEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_TRADE));
        diagnosticsSettingsAdapter.setMirrorTestEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_MIRROR_TEST));
        diagnosticsSettingsAdapter.setBuddyEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_BUDDY));
        diagnosticsSettingsAdapter.setCrackThresholdEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_CRACK_DETECTION));
        diagnosticsSettingsAdapter.setPinCheckEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_PIN));
        diagnosticsSettingsAdapter.setProviderIdEnabled(enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_PID_REQUIRED));

        if (!components.containsKey(COMPONENT_DEVICE_HEALTH)) {
            return;
        }

        // Each matching crack-detection feature is applied in list order, so with two valid
        // entries the later threshold is the one left. The name match here ignores case, unlike
        // the exact match in enabled.
        List<FeatureDTO> componentFeatures = components.get(COMPONENT_DEVICE_HEALTH).getFeatureDTOs();
        if (componentFeatures != null) {
            for (FeatureDTO feature : componentFeatures) {
                if (feature.getFeature().equalsIgnoreCase(FEATURE_CRACK_DETECTION)) {
                    setCrackThresholdValue(context, feature);
                }
            }
        }
    }

    /**
     * A feature counts as on only when its component exists, is enabled and has a feature list.
     * The first feature whose name matches exactly, case included, decides, and no match gives
     * false. Each feature checked up to the match is logged.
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

    /**
     * Component-level flag: true only for a present, enabled component, and its features are not
     * consulted.
     */
    private boolean enabled(Map<String, ComponentDTO> components, String componentName) {
        ComponentDTO component = components.get(componentName);
        return component != null && component.isEnabled();
    }

    private void setCrackThresholdValue(Context context, FeatureDTO feature) {
        if (!feature.hasProperties()) {
            return;
        }

        // A missing, non-String or non-numeric percentage leaves the stored threshold as it was.
        Object property = feature.getProperty("Percentage");
        if (!(property instanceof String)) {
            Log.w(TAG, "Crack detection percentage missing or not a string");
            return;
        }
        String value = (String) property;
        Float threshold;
        try {
            // Parses the Percentage text, e.g. "12.5" gives 12.5f, while "abc" is logged and
            // returns before the adapter is touched.
            threshold = Float.valueOf(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Crack detection percentage is not numeric: " + value);
            return;
        }
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        diagnosticsSettingsAdapter.setThresholdValue(threshold);
    }
}
