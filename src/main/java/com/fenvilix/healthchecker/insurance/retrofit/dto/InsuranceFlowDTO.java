/*
 * Holds the server's flow-type answer, with Gson mapping the JSON keys FlowType and PolicyNumber
 * onto two string fields.
 */
package com.fenvilix.healthchecker.insurance.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InsuranceFlowDTO implements Serializable
{
    /**
     * The JSON names come only from these annotations, so the Java fields can be renamed without
     * changing the wire format.
     */
    @SerializedName("FlowType")
    String flowType;
    @SerializedName("PolicyNumber")
    String policyNum;

    public String getFlowType()
    {
        return flowType;
    }

    public void setFlowType(String flowType)
    {
        this.flowType = flowType;
    }

    public String getPolicyNum()
    {
        return policyNum;
    }

    public void setPolicyNum(String policyNum)
    {
        this.policyNum = policyNum;
    }
}
