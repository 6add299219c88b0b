/*
 * Carries one verification code string that Gson maps to the JSON key VerificationCode; being
 * Serializable also lets it pass through Java object serialization.
 */
package com.fenvilix.framework.webservices.core.dto.phonenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationCodeDTO implements Serializable {

	@Expose @SerializedName("VerificationCode")
	String verificationCode;
	
	public String getVerificationCode() {
		return verificationCode;
	}
	
	public void setVerificationCode(String code) {
		this.verificationCode = code;
	}
}
