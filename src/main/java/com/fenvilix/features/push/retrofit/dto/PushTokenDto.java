package com.fenvilix.features.push.retrofit.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;

/**
 * Upload payload for the push token, serialized with the JSON key "PushToken".
 */
public class PushTokenDto implements IData {

	@SerializedName("PushToken")
	String pushToken;

	public PushTokenDto(String pushToken) {
		this.pushToken = pushToken;
	}
	public String getPushToken() { return pushToken; }

	/**
	 * Names the web service class that uploads this item.
	 */
	@Override
	public String getWebService() {
		return PushTokenUploadWS.class.getName();
	}
}
