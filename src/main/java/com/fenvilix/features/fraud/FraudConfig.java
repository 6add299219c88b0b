/*
 * Reacts to a configuration event by finding the "SignalFlare" feature inside the "Fraud"
 * component. It stores that feature's low-battery threshold and its on/off flag in the preferences
 * file that SignalFlareTimeout reads. It then arms the alarm when the feature is enabled. Only the
 * first matching feature is handled, because the loop breaks after it.
 */
package com.fenvilix.features.fraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.features.location.utils.SignalFlareTimeout;
import com.fenvilix.features.location.utils.SignalFlareTimer;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;

import java.util.List;
import java.util.Map;

public class FraudConfig implements IConfigEvent {

    @Override
    public void onEvent(Context context, Map<String,ComponentDTO> configComponents) {
        // When there is no "Fraud" component, nothing is written, so any values stored earlier
        // stay in effect.
        if(configComponents == null || configComponents.isEmpty() || !configComponents.containsKey("Fraud")){
            return;
        }

        List<FeatureDTO> featureDTOS = configComponents.get("Fraud").getFeatureDTOs();

        if(featureDTOS != null){
                for(FeatureDTO dto : featureDTOS){
                    // The name is compared ignoring case, so "signalflare" also matches.
                    if(dto.getFeature().equalsIgnoreCase("SignalFlare")){
                        saveSignalFlareLowLevel(context, dto);
                        // SignalFlareTimeout reads the feature's "On" under the legacy config's name.
                        context.getSharedPreferences(SignalFlareTimeout.PREFS_NAME, 0).edit().putString("signalFlare", dto.isFeatureOn() ? "on" : "off").apply();
                        // Schedules a check after FraudFeature.SIGNAL_FLARE_INTERVAL minutes.
                        // SignalFlareTimer.start checks the stored Fraud feature state again and
                        // cancels instead of scheduling when that state is not ENABLED.
                        if(dto.isEnabled()){
                            SignalFlareTimer.start(context, FraudFeature.SIGNAL_FLARE_INTERVAL);
                        }
                        break;
                    }
                }
            }
        }


    /**
     * Stores the "lowLevel" property as a string. Nothing is written when the feature has no
     * properties or the value is null or empty, so the earlier threshold is kept.
     */
    private void saveSignalFlareLowLevel(Context context, FeatureDTO featureDTO) {
        if(!featureDTO.hasProperties()){
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(SignalFlareTimeout.PREFS_NAME, 0).edit();

        String signalFlareLowLevel = (String)featureDTO.getProperty("lowLevel");
        if(TextUtils.isEmpty(signalFlareLowLevel)){
            return;
        }

        editor.putString("signalFlareLowLevel",signalFlareLowLevel).apply();
    }


}
