package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.framework.webservices.core.v5.SendLocationService;

import java.util.Date;

/**
 * A location fix queued for upload. The upload queue stores it as JSON and SendLocationService
 * PUTs it for this device's tag code.
 */
public class LocationDTO implements IData {

    @Expose
    @SerializedName(value = "Latitude")
    double latitude;

    @Expose
    @SerializedName(value = "Longitude")
    double longitude;

    /**
     * Accuracy radius in metres, as reported with the fix.
     */
    @Expose
    @SerializedName(value = "Accuracy")
    float accuracy;

    @Expose
    @SerializedName(value = "Timestamp")
    Date timestamp;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Names the web service class that uploads this item.
     */
    @Override
    public String getWebService() {
        return SendLocationService.class.getName();
    }
}
