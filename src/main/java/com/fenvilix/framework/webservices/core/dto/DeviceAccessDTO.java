/*
 * Gson-mapped device access record, holding a tag code, a nested access token, a marketing name
 * and a list of model colour options.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceAccessDTO implements Serializable {

    @SerializedName(value = "TagCode")
    private String tagCode;

    @SerializedName(value = "AccessToken")
    private AccessTokenDTO accessTokenDTO;

    @SerializedName(value = "MarketingName")
    private String marketingName;

    /**
     * Null when ModelColourOptions is absent from the payload.
     */
    @SerializedName(value = "ModelColourOptions")
    private List<ModelColourOption> modelColourOptionList;

    public AccessTokenDTO getAccessTokenDTO() {
        return accessTokenDTO;
    }

    public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO) {
        this.accessTokenDTO = accessTokenDTO;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getMarketingName() {
        return marketingName;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public List<ModelColourOption> getModelColourOptionList() {
        return modelColourOptionList;
    }

    public void setModelColourOptionList(List<ModelColourOption> modelColourOptionList) {
        this.modelColourOptionList = modelColourOptionList;
    }
}
