/*
 * Local row for one device: a few columns copied from a DeviceDTO, plus the whole DTO kept as JSON
 * text in data.
 */
package com.fenvilix.features.core.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

import java.io.Serializable;
import java.util.Date;

public class Device implements Serializable
{
    @Expose @SerializedName("id")
    public long id;
    @Expose @SerializedName("tagCode")
    public String tagCode;
    @Expose @SerializedName("name")
    public String name;
    @SerializedName("myDevice") // Local only
    public boolean myDevice;

    @Expose @SerializedName("lastSeen")
    public Date lastSeen;

    @Expose @SerializedName("data")
    public String data;

    /**
     * Parsed form of data. getData fills it lazily from the JSON, and setData writes both fields
     * together so they match.
     */
    DeviceDTO _data;

    public Device() {}

    public DeviceDTO getData()
    {
        if (_data == null)
            _data = GsonProvider.getGson().fromJson(data, DeviceDTO.class);
        return _data;
    }

    public void setData(DeviceDTO dto)
    {
        _data = dto;
        data = GsonProvider.getGson().toJson(_data);
    }
}
