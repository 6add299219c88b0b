/*
 * Request body carrying one tag code, set once through the constructor and written by Gson under
 * the TagCode key.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

public class GetDevicesDto {

    @SerializedName("TagCode")
    String tagCode;

    public GetDevicesDto(String tagCode) {
        this.tagCode = tagCode;
    }
}
