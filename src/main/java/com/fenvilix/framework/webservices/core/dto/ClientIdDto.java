/*
 * Gson-mapped holder for a brand identifier and an error code, with plain getters and setters. It
 * is Serializable so instances can be passed through Java serialization.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientIdDto implements Serializable {

    @SerializedName("BrandId")
    private String brandId;

    /**
     * Starts at 0, so a payload with no ErrorCode key leaves 0 here.
     */
    @SerializedName("ErrorCode")
    private int errorCode = 0;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
