/*
 * Gson-mapped name and value pair, both stored as strings.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Property {

    @Expose
    @SerializedName(value = "Name")
    private String name;

    @Expose
    @SerializedName(value = "Value")
    private String value;

    /**
     * The no-argument constructor lets Gson create instances through a constructor instead of its
     * fallback allocator.
     */
    public Property() {

    }

    /**
     * Fills both strings in one step, for building a pair by hand.
     */
    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
