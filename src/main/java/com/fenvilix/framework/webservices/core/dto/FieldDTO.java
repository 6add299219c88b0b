/*
 * Gson-mapped rule for one registration field. It pairs the field name with four flags: show,
 * mandatory, validate and explain. Each flag is false when its key is absent.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldDTO implements Serializable {

    /**
     * The name identifies which field these flags apply to; it is null if Name is missing.
     */
    @Expose
    @SerializedName(value = "Name")
    String name;

    @Expose
    @SerializedName(value = "Show")
    boolean show;

    @Expose
    @SerializedName(value = "Mandatory")
    boolean mandatory;

    @Expose
    @SerializedName(value = "Validate")
    boolean validate;

    @Expose
    @SerializedName(value = "Explain")
    boolean explain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isExplain() {
        return explain;
    }

    public void setExplain(boolean explain) {
        this.explain = explain;
    }
}
