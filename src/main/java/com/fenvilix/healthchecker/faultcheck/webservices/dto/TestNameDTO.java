/*
 * Holds one test name from the Tests list of FaultCodeDTO, read through getTestName.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestNameDTO implements Serializable {


    @SerializedName("Name")
    private String name;

    public String getTestName(){
        return name;
    }
}
