/*
 * Holds one maximum OS version, read by Gson from the JSON field MaxVersion and kept as a plain
 * string without parsing.
 */
package com.fenvilix.healthchecker.recommendations.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendationMaxOSVersionDTO implements Serializable{

    @SerializedName("MaxVersion")
    private String maxVersion;

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }
}
