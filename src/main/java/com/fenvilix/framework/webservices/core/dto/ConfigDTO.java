/*
 * Top-level Gson wrapper whose Components array is mapped into a list of ComponentDTO, each with
 * its own features and properties.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigDTO {

    @Expose
    @SerializedName("Components")
    List<ComponentDTO> componentDTOs;

    public List<ComponentDTO> getComponentDTOs() {
        return componentDTOs;
    }

    public void setComponentDTOs(List<ComponentDTO> componentDTOs) {
        this.componentDTOs = componentDTOs;
    }
}
