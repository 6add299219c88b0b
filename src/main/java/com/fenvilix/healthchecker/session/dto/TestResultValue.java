package com.fenvilix.healthchecker.session.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One named value sent with a test result, e.g. the start level of a battery drain test.
 */
public class TestResultValue implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    public TestResultValue(TestResultValueType type, String value) {
        this.name = type.getTestValueName();
        this.value = value;
    }
}
