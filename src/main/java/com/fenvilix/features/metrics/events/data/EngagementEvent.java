/*
 * Upload payload for an engagement being opened or dismissed. Its fields are written to JSON as
 * Type, Timestamp and EngagementId, and it is routed to EngagementWS by class name.
 */
package com.fenvilix.features.metrics.events.data;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.metrics.ws.services.EngagementWS;

import java.io.Serializable;
import java.util.Date;

public class EngagementEvent implements IData {
    public enum State implements Serializable {
        OPENED,
        DISMISSED
    }

    @SerializedName("Type")
    public State type;
    @SerializedName("Timestamp")
    public Date timestamp;
    @SerializedName("EngagementId")
    public String engagementId;

    @Override
    public String getWebService() {
        // The full class name serves both as the worker's service lookup and as the unique work
        // name in UploadEvent.
        return EngagementWS.class.getName();
    }

    @Override
    public String toString() {
        return getWebService() + ", " + type + ", " + timestamp + ", " + engagementId;
    }
}
