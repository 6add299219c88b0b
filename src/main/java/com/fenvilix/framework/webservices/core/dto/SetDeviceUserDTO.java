/*
 * Gson-mapped request body carrying a single email address, which can be set but not read back.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetDeviceUserDTO implements Serializable {

    @Expose
    @SerializedName(value = "Email")
    String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
