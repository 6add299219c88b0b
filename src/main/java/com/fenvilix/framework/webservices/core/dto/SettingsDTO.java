package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One feature switch sent to the server, addressed by component and feature name. "On" mirrors
 * the key of the same name in FeatureDTO.
 */
public class SettingsDTO {

    @Expose
    @SerializedName(value = "Component")
    String component;

    @Expose
    @SerializedName(value = "Feature")
    String feature;

    @Expose
    @SerializedName(value = "On")
    boolean on;

    public void setComponent(String component) {
        this.component = component;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
