/*
 * Gson holder for the provider list JSON stored in settings. ProvidersFragment parses the trade
 * providers string into it and reads the list back through getData.
 */
package com.fenvilix.features.provider;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;

import java.util.List;

public class ProviderList {
    // Serialized under the key "a"
    @SerializedName("a")
    List<ProviderDto> data;


    public List<ProviderDto> getData() {
        return data;
    }

    public void setData(List<ProviderDto> data) {
        this.data = data;
    }
}
