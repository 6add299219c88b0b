/*
 * Gson-mapped description of one named component, holding its enabled and upsell flags, its upsell
 * URL, a list of FeatureDTO entries and a free-form property map. The same typed lookup over a
 * nullable map appears in FeatureDTO.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ComponentDTO implements Serializable {

    @Expose
    @SerializedName(value = "Name")
    private String name;

    @Expose
    @SerializedName(value= "UpsellUrl")
    private String upsellUrl;

    @Expose
    @SerializedName(value = "Enabled")
    private boolean enabled;

    @Expose
    @SerializedName(value = "UpsellAvailable")
    private boolean upsellAvailable;

    @Expose
    @SerializedName(value = "Features")
    private List<FeatureDTO> featureDTOs;

    /**
     * Gson fills a Map<String, Object> with its own value types, so a JSON number arrives as a
     * Double rather than an Integer.
     */
    @Expose
    @SerializedName(value = "Properties")
    private Map<String, Object> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpsellUrl() {
        return upsellUrl;
    }

    public void setUpsellUrl(String upsellUrl) {
        this.upsellUrl = upsellUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isUpsellAvailable() {
        return upsellAvailable;
    }

    public void setUpsellAvailable(boolean upsellAvailable) {
        this.upsellAvailable = upsellAvailable;
    }

    public List<FeatureDTO> getFeatureDTOs() {
        return featureDTOs;
    }

    public void setFeatureDTOs(List<FeatureDTO> featureDTOs) {
        this.featureDTOs = featureDTOs;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Returns null when the map is null, when the key is absent, or when the key maps to null.
     * Otherwise it returns the stored value cast to the caller's T. For example, with {"Limit":
     * 5.0}, getProperty("Limit") gives 5.0.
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
