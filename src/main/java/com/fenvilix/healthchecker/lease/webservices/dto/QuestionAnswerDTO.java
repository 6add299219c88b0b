/*
 * Gson-serialized pair of a question id and the chosen answer value, sent once per question in the
 * upgrade request's condition assessment.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswerDTO {

    @SerializedName("Question")
    private String question;

    @SerializedName("Answer")
    private String answer;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
