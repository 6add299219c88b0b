package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One "Name"/"Value" attribute of a test config, e.g. threshold-drain-time-seconds = "120". The
 * value stays a string; FaultCheckTestsPrefs parses it when it is read.
 */
public class TestAttributeDTO implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
