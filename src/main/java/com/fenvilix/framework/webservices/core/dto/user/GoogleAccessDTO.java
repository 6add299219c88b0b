package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Google sign-in ID token with the device locale, sent to create or authenticate a Google user.
 */
public class GoogleAccessDTO implements Serializable {

    @Expose
    @SerializedName("IdToken")
    String idToken;

    @Expose
    @SerializedName("Country")
    String country;

    @Expose
    @SerializedName("Language")
    String language;

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
