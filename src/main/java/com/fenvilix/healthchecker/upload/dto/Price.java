/*
 * Holds a quoted price: a currency code, an up-to value, a quoted value and an expiry date, each
 * with a getter and setter.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Price implements Serializable {

	@SerializedName("CurrencyCode")
	String currencyCode;

	/**
	 * Both amounts are kept as strings, so this class does no parsing, rounding or currency math.
	 */
	@SerializedName("UpToValue")
	String upToValue;

	@SerializedName("QuotedValue")
	String quotedValue;

	/**
	 * Package-private like the other fields, so code in this package can set it without the
	 * setter.
	 */
	@SerializedName("ExpiryDate")
	Date expiryDate;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getUpToValue() {
		return upToValue;
	}

	public String getQuotedValue() {
		return quotedValue;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setUpToValue(String upToValue) {
		this.upToValue = upToValue;
	}

	public void setQuotedValue(String quotedValue) {
		this.quotedValue = quotedValue;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
}
