/*
 * Reads the numeric ReportId from a JSON response; getId returns 0 when the key is absent.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaultReportID implements Serializable {

    @SerializedName("ReportId")
    private long id;

    public long getId(){
        return id;
    }


}
