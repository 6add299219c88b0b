package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer value given to one question. Two entries for the same question are equal, so a set
 * holds one answer per question.
 */
public class CompletedAnswer implements Serializable {

	@SerializedName("QuestionId")
	private String questionId;

	@SerializedName("AnswerValue")
	private String answerValue;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setAnswerValue(String answerValue) {
		this.answerValue = answerValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CompletedAnswer)) {
			return false;
		}
		CompletedAnswer other = (CompletedAnswer) o;
		return questionId == null ? other.questionId == null : questionId.equals(other.questionId);
	}

	@Override
	public int hashCode() {
		return questionId == null ? 0 : questionId.hashCode();
	}
}
