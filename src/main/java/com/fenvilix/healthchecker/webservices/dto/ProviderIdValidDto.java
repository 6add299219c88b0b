package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the provider id check: whether the id entered is known to the server.
 */
public class ProviderIdValidDto implements Serializable {

    @SerializedName("Valid")
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
