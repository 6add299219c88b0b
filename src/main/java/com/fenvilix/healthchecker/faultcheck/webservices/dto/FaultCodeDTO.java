/*
 * Maps a fault code entry from JSON, with its key under Key and its list of tests under Tests.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaultCodeDTO implements Serializable {

    @SerializedName("Key")
    private String faultCodeCMSKey;

    @SerializedName("Tests")
    private List<TestNameDTO> testNameDTOS;

    public FaultCodeDTO(String faultCodeCMSKey) {
        this.faultCodeCMSKey = faultCodeCMSKey;
    }

    public String getFaultcodeCMSKey() {
        return this.faultCodeCMSKey;
    }


    /**
     * Returns the raw key, so any list or adapter that shows this object shows the key text.
     */
    @Override
    public String toString() {

        return this.faultCodeCMSKey;
    }

    /**
     * Only Gson fills this list, so an instance built through the constructor returns null here.
     */
    public List<TestNameDTO> getTestNameDTOS(){
        return this.testNameDTOS;
    }
}
