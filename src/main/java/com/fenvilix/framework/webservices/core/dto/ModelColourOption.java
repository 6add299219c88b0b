package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One colour the device model comes in. The key is what is sent back as DeviceDTO "Colour"; the
 * name is the display fallback when no local string exists for the key.
 */
public class ModelColourOption implements Serializable {

    @Expose
    @SerializedName(value = "Key")
    String key;

    @Expose
    @SerializedName(value = "Name")
    String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
