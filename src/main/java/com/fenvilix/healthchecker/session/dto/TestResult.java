/*
 * Serializable record of one test, with Gson field names, holding its name, a state string and a
 * list of values. The type enum is transient, so it is set only on objects built through the
 * constructor. A deserialized copy has a null type, which getDisplayName handles by returning an
 * empty label.
 */
package com.fenvilix.healthchecker.session.dto;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestResult implements Serializable {

    private static final long serialVersionUID = 5497092120294643648L;

    @SerializedName("Name")
    private String testName;

    @SerializedName("Result")
    private String state;

    @SerializedName("Values")
    private List<TestResultValue> values;

    private transient TestResultType testResultType;

    /**
     * The type must be non-null, because its test name is read here. State starts as
     * "STATE_NOT_RUN", which TestResultConverter matches as neither PASSED nor FAILED.
     */
    public TestResult(TestResultType testResultType) {
        values = new ArrayList<TestResultValue>();
        state = "STATE_NOT_RUN";
        this.testResultType = testResultType;
        testName = this.testResultType.getTestName();
    }

    public String getName() {
        return testName;
    }

    public String getState() {
        return state;
    }

    public void clearTestResultValues() {
        values.clear();
    }

    /**
     * Returns the held list itself, so a caller's additions change this result, and
     * clearTestResultValues empties that same list in place.
     */
    public List<TestResultValue> getValues() {
        return values;
    }

    public void setValues(List<TestResultValue> values) {
        this.values = values;
    }

    public void setState(String state) {
        this.state = state;
    }

    public TestResultType getTestResultType() {
        return testResultType;
    }

    public String getDisplayName(Context context) {
        if (this.testResultType == null) {
            return "";
        }

        return this.testResultType.getDisplayLabel(context);
    }

    @Override
    public String toString() {
        return "TestResult{" +
                "testResultType=" + testResultType.toString() +
                ", state='" + state + '\'' +
                '}';
    }
}
