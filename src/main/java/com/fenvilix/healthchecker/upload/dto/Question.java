package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A device condition question from the server, with its answers and, once the user has answered,
 * the selected answer. Notes hold the help text, optionally followed by "|" and a short summary.
 */
public class Question implements Serializable {

	@SerializedName("QuestionId")
	private String questionId;

	@SerializedName("Category")
	private String category;

	@SerializedName("Label")
	private String label;

	@SerializedName("Notes")
	private String notes;

	/**
	 * The test metrics the question covers, e.g. TOUCH or SCREENCRACKED (see TestConstants).
	 */
	@SerializedName("Metrics")
	private List<String> metrics;

	@SerializedName("Answers")
	private List<Answer> answers;

	@SerializedName("SelectedAnswer")
	private Answer selectedAnswer;

	public String getQuestionId() {
		return questionId;
	}

	public String getCategory() {
		return category;
	}

	public String getLabel() {
		return label;
	}

	public String getNotes() {
		return notes;
	}

	public List<String> getMetrics() {
		return metrics;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public boolean hasAnswers() {
		return answers != null && !answers.isEmpty();
	}

	public Answer getSelectedAnswer() {
		return selectedAnswer;
	}

	public void setSelectedAnswer(Answer selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
}
