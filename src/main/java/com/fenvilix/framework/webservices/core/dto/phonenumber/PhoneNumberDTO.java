package com.fenvilix.framework.webservices.core.dto.phonenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body carrying the phone number to validate under the JSON name "PhoneNumber".
 */
public class PhoneNumberDTO implements Serializable {

    @Expose @SerializedName("PhoneNumber")
    String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
