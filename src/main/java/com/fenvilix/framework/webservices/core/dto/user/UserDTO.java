package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User credentials and locale, sent to create or authenticate an account.
 */
public class UserDTO implements Serializable {

    @Expose
    @SerializedName("Email")
    String email;

    @Expose
    @SerializedName("Password")
    String password;

    @Expose
    @SerializedName("Country")
    String country;

    @Expose
    @SerializedName("Language")
    String language;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
