/*
 * Adds a Gson-mapped Attributes list to the name and enabled flag inherited from
 * TestConfigDTOBase, with a getter only.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaultCheckTestConfigDTO extends TestConfigDTOBase implements Serializable {

    @SerializedName("Attributes")
    private List<TestAttributeDTO> attributes;

    public List<TestAttributeDTO> getAttributes(){
        return attributes;
    }

}
