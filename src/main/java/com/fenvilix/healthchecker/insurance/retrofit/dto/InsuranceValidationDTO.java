package com.fenvilix.healthchecker.insurance.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response body of the insurance validation of the uploaded usage summary: whether the device
 * passed the assessment. A missing "Valid" key reads as not valid.
 */
public class InsuranceValidationDTO implements Serializable
{
    @SerializedName("Valid")
    boolean valid;

    public boolean isValid()
    {
        return valid;
    }
}
