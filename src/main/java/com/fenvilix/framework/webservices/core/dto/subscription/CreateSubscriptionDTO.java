/*
 * Bundles three strings, an auth code, a customer and a product code, that Gson writes to and
 * reads from the JSON keys AuthCode, Customer and ProductCode. No field has a default, so any one
 * left unset stays null.
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateSubscriptionDTO {

	@Expose @SerializedName("AuthCode")
	String authCode;
	@Expose @SerializedName("Customer")
	String customer;
	@Expose @SerializedName("ProductCode")
	String productCode;

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
