/*
 * Stored sign-in record for one account: email, token key and secret, expiry and a signed-in flag,
 * as filled in by Core.saveLogin.
 */
package com.fenvilix.features.core.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Login implements Serializable
{
    @SerializedName("id")
    public long id;

    @SerializedName("email")
    public String email;

    @SerializedName("key")
    public String key;

    @SerializedName("secret")
    public String secret;

    @SerializedName("datetime")
    public Date datetime;

    @SerializedName("expiry")
    public Date expiry;

    @SerializedName("signedIn")
    public boolean signedIn;

    public Login() {}
}
