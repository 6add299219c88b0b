package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One analytics event posted by AnalyticsWS: the event name and when it happened.
 */
public class MetricsDto {

	@SerializedName("Type")
	private String type;

	@SerializedName("TimeStamp")
	private Date timeStamp;

	public void setType(String type) {
		this.type = type;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
