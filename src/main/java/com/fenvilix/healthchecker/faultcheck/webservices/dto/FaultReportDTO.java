package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body of a fault report: the chosen fault code, the user's description and the purchase
 * date in epoch milliseconds. The server rejects each of them with 570, 571 and 572.
 */
public class FaultReportDTO implements Serializable {

    @SerializedName("FaultCode")
    private String faultCode;
    @SerializedName("Description")
    private String description;
    @SerializedName("PurchaseDate")
    private long purchaseDate;

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
