/*
 * Gson model of the lease config response. Besides the fields inherited from TestConfigDTOBase, it
 * carries the list of per-test configs, a store-locator URL and two further strings, all exposed
 * read-only.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;

import java.io.Serializable;
import java.util.List;

public class LeaseTestConfigDTO extends TestConfigDTOBase implements Serializable {

    @SerializedName("Tests")
    private List<TestConfigDTOBase> tests;

    @SerializedName("ImeiPunchout")
    private String imeiPunchout;

    @SerializedName("Provider")
    private String provider;

    @SerializedName("StoreLocator")
    private String storeLocator;

    /**
     * Returns the decoded list itself, or null when the response had no Tests key.
     */
    public List<TestConfigDTOBase> getTests() {
        return this.tests;
    }

    public String getImeiPunchout() {
        return imeiPunchout;
    }

    public String getProvider() {
        return provider;
    }

    public String getStoreLocator() {
        return storeLocator;
    }
}
