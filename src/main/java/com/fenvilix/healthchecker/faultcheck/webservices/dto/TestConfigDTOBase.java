/*
 * Holds the Name and Enabled fields shared by test configs; FaultCheckTestConfigDTO extends it,
 * and enabled reads false when absent.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestConfigDTOBase implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Enabled")
    private boolean enabled;


    public String getName() {
        return this.name;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

}
