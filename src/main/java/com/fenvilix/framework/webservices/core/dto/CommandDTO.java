package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying one device command such as "LOCK" or "UNLOCK".
 */
public class CommandDTO {

    @Expose
    @SerializedName(value = "Command")
    String command;

    public void setCommand(String command) {
        this.command = command;
    }
}
