/*
 * Wraps a single phone number sent under the PhoneNumber key.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

	@SerializedName("PhoneNumber")
	public String number;

}
