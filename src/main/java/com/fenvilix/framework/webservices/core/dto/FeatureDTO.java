/*
 * Gson-mapped feature flag set. It holds a feature name, an Enabled flag, an UpsellAvailable flag,
 * a separate On flag and a property map. Callers can check hasProperties first, then read typed
 * values through getProperty.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FeatureDTO {

    @Expose
    @SerializedName(value = "Feature")
    String feature;

    @Expose
    @SerializedName(value = "Enabled")
    boolean enabled;

    @Expose
    @SerializedName(value = "UpsellAvailable")
    boolean upsellAvailable;

    /**
     * Mapped from the On key and kept apart from Enabled; both default to false when absent.
     */
    @Expose
    @SerializedName(value = "On")
    boolean featureOn;

    @Expose
    @SerializedName(value = "Properties")
    private Map<String, Object> properties;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFeatureOn() {
        return featureOn;
    }

    public void setFeatureOn(boolean featureOn) {
        this.featureOn = featureOn;
    }

    public boolean isUpsellAvailable() {
        return upsellAvailable;
    }

    public void setUpsellAvailable(boolean upsellAvailable) {
        this.upsellAvailable = upsellAvailable;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Checks if there are feature properties.
     * @return boolean
     */
    public boolean hasProperties() {
        // Returns false both for a null map and for an empty one, so a true result guarantees at
        // least one entry.
        if(properties == null || properties.isEmpty()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns null when the map is null, the key is missing or the key maps to null. Otherwise it
     * returns the value cast to T. Numbers arrive from Gson as Double, so asking for an Integer on
     * a numeric key does not convert the value.
     */
    public <T> T getProperty(String key) {
        if (properties != null && properties.containsKey(key)) {
            try {
                return (T) properties.get(key);
            }
            catch (ClassCastException e) {

            }
        }
        return null;
    }
}
