package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One possible answer to a condition question. The value is what is sent back to the server.
 */
public class Answer implements Serializable {

	@SerializedName("AnswerId")
	private String answerId;

	@SerializedName("AnswerValue")
	private String answerValue;

	@SerializedName("Label")
	private String label;

	/**
	 * True when the answer means the device is in good condition for the question asked.
	 */
	@SerializedName("PositiveAnswer")
	private boolean positiveAnswer;

	public String getAnswerId() {
		return answerId;
	}

	public String getAnswerValue() {
		return answerValue;
	}

	public String getLabel() {
		return label;
	}

	public boolean isPositiveAnswer() {
		return positiveAnswer;
	}
}
