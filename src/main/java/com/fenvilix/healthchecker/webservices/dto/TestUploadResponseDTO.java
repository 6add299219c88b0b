/*
 * Server reply to a results upload; Gson fills the session id from the JSON field TestSessionId.
 * Being Serializable, it can be placed in Intents or Bundles.
 */
package com.fenvilix.healthchecker.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestUploadResponseDTO implements Serializable {

	@SerializedName("TestSessionId")
	private long testSessionId;

	public long getTestSessionId() {
		return testSessionId;
	}

	@Override
	public String toString() {
		return "TestUploadResponseDTO{" +
				"testSessionId=" + testSessionId +
				'}';
	}
}
