package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Hardware details of a device, nested under "Model" in DeviceDTO.
 */
public class ModelDTO implements Serializable {

    @Expose
    @SerializedName(value = "Manufacturer")
    String manufacturer;

    @Expose
    @SerializedName(value = "ModelNumber")
    String modelNumber;

    @Expose
    @SerializedName(value = "Storage")
    String storage;

    @Expose
    @SerializedName(value = "Carrier")
    String carrier;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
