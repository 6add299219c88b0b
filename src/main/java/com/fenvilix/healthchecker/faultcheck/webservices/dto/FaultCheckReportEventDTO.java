/*
 * Holds one name and value pair that Gson writes under the keys Name and Value, set only through
 * the constructor.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaultCheckReportEventDTO implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;

    public FaultCheckReportEventDTO(String name ,String value) {

        this.name = name;
        this.value = value;
    }

}
