/*
 * Gson-mapped body of the lease upgrade call. The client sets the condition-assessment answers
 * before posting it, and reads the confirmation id back from the response, which is decoded into
 * this same type.
 */
package com.fenvilix.healthchecker.lease.webservices;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.lease.webservices.dto.QuestionAnswerDTO;

import java.util.List;

public class LeaseUpgradeDTO {

    @SerializedName("ConditionAssessment")
    private List<QuestionAnswerDTO> conditionAssessment;

    @SerializedName("ConfirmationId")
    private String confirmationId;

    public void setConditionAssessment(List<QuestionAnswerDTO> conditionAssessment) {
        this.conditionAssessment = conditionAssessment;
    }

    public String getConfirmationId() {
        return confirmationId;
    }
}
