/*
 * Gson-mapped valuation: an amount, its currency, a timestamp and an expiry date.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ValuationDTO{

    /**
     * Boxed Float, so an absent Value stays null rather than 0. The explicit null initializers
     * match Java's defaults and do not change behaviour.
     */
    @Expose
    @SerializedName(value = "Value")
    Float value = null;
    
    @Expose
    @SerializedName(value = "Currency")
    String currency = null;
    
    @Expose
    @SerializedName(value = "Timestamp")
    Date timestamp = null;
    
    @Expose
    @SerializedName(value = "Expiry")
    Date expiry= null;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

}
