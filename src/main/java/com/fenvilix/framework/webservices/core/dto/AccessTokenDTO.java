package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Key and secret used to sign requests, with the expiry as UTC milliseconds. A missing Expiry key
 * reads as 0.
 */
public class AccessTokenDTO implements Serializable {

    @Expose
    @SerializedName(value = "Key")
    String key;

    @Expose
    @SerializedName(value = "Secret")
    String secret;

    @Expose
    @SerializedName(value = "Expiry")
    long expiry;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public long getExpiry() {
        return expiry;
    }
}
