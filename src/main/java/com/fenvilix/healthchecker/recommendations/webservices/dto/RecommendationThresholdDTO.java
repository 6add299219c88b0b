package com.fenvilix.healthchecker.recommendations.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A brand threshold for the local recommendations, e.g. "screen-timeout-seconds" = 30. The name is
 * used as the preference key by RecommendationThresholdSharedPrefs.
 */
public class RecommendationThresholdDTO implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private float value;

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }
}
