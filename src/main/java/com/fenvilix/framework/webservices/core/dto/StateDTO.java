/*
 * Gson-mapped state value paired with the Date it was recorded.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class StateDTO implements Serializable{

    @Expose
    @SerializedName(value = "State")
    String state;

    /**
     * Parsed into a java.util.Date. The accepted text format depends on how the Gson instance is
     * configured.
     */
    @Expose
    @SerializedName(value = "Timestamp")
    Date timeStamp;

    public String getState() {
        return state;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
