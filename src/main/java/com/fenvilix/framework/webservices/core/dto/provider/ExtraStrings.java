/*
 * Holds one text string that Gson maps to the JSON key wifiOnlyText; the field is public and also
 * has accessors.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.SerializedName;

public class ExtraStrings {

	@SerializedName("wifiOnlyText")
	public String wifiOnlyText;

	public String getWifiOnlyText() {
		return wifiOnlyText;
	}

	public void setWifiOnlyText(String wifiOnlyText) {
		this.wifiOnlyText = wifiOnlyText;
	}
}
