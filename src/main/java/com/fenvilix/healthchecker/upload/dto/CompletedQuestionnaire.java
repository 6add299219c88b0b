/*
 * Wraps the set of modifier answers sent under the ModifierAnswers key.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CompletedQuestionnaire
	implements Serializable {

	@SerializedName("ModifierAnswers")
	private Set<CompletedAnswer> modifierAnswers;

	public Set<CompletedAnswer> getModifierAnswers() {
		// The set is created on first read, so callers can add to it without a null check. The
		// lock is on the class object, so every instance shares it.
		if (modifierAnswers == null) {
			synchronized (CompletedQuestionnaire.class) {
				if (modifierAnswers == null) {
					modifierAnswers = new HashSet<>();
				}
			}
		}
		return this.modifierAnswers;
	}

	public void setModifierAnswers(Set<CompletedAnswer> modifierAnswers) {
		this.modifierAnswers = modifierAnswers;
	}
}
