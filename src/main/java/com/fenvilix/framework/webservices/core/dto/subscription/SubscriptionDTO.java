/*
 * Carries one subscription's fields for Gson, each field mapped to a capitalized JSON key, with
 * plain getters and setters over them.
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SubscriptionDTO {

	@Expose @SerializedName("SubscriptionId")
	String subscriptionId;
	@Expose @SerializedName("Customer")
	String customer;
	/**
	 * Gson converts this Date to and from JSON text using the date format of whichever Gson
	 * instance does the work; the setter and getter pass the same Date object through without
	 * copying it.
	 */
	@Expose @SerializedName("Expiry")
	Date expiry;
	@Expose @SerializedName("Level")
	String level;
	@Expose @SerializedName("AuthCode")
	String authCode;
	@Expose @SerializedName("Device")
	String device;

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
	
}
