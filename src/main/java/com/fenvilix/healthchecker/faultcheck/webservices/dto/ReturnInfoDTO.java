/*
 * Carries the return-check result that Gson maps from FaultFound, ReferenceCode and
 * ReferenceCodeExpiry, with a getter and setter for each.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReturnInfoDTO implements Serializable {

    @SerializedName("FaultFound")
    private boolean faultFound;
    @SerializedName("ReferenceCode")
    private String referenceCode;
    /**
     * Kept as a long and passed straight to setExpiryDate by FaultCheckEvent; it stays 0 when the
     * key is absent.
     */
    @SerializedName("ReferenceCodeExpiry")
    private long referenceCodeExpiry;

    public boolean getFaultFound() {
        return faultFound;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public long getReferenceCodeExpiry() {
        return referenceCodeExpiry;
    }

    public void setFaultFound(boolean faultFound) {
        this.faultFound = faultFound;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setReferenceCodeExpiry(long referenceCodeExpiry) {
        this.referenceCodeExpiry = referenceCodeExpiry;
    }

}
