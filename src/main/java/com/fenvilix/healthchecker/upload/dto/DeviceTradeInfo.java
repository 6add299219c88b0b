/*
 * Describes a device's condition for a trade, one condition string per key, and is serialized by
 * Gson and through Java serialization. Most fields are public. The provider id, colour and answer
 * set sit behind accessors that add rules: empty ids are ignored, the colour starts non-null and
 * the answer set is created on first read.
 */
package com.fenvilix.healthchecker.upload.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DeviceTradeInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java-serialized copies readable after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 1192840506838893542L;

	@SerializedName("Imei")
	public String imei;

	@SerializedName("ScreenCracked")
	public String screenCracked;

	@SerializedName("LcdBroken")
	public String lcdBroken;

	@SerializedName("BatteryCondition")
	public String batteryCondition;

	@SerializedName("BatteryHoldingCharge")
	public String batteryHoldingCharge;

	@SerializedName("BatteryChargeBroken")
	public String batteryChargeBroken;

	@SerializedName("WifiBroken")
	public String wifiBroken;

	@SerializedName("CellDataBroken")
	public String cellDataBroken;

	@SerializedName("CasingCondition")
	public String casingCondition;

	@SerializedName("ButtonsCondition")
	public String buttonsCondition;

	@SerializedName("DisplayCondition")
	public String displayCondition;

	@SerializedName("HomeButton")
	public String homeButton;

	@SerializedName("VolumeUpButton")
	public String volumeUpButton;

	@SerializedName("PowerButton")
	public String powerButton;

	@SerializedName("VolumeDownButton")
	public String volumeDownButton;

	@SerializedName("MuteButton")
	public String muteButton;

	/**
	 * The sensor flags are boxed, so an unset flag stays null and is not read as false.
	 */
	@SerializedName("Accelerometer")
	public Boolean accelerometer;

	@SerializedName("Gyroscope")
	public Boolean gyroscope;

	@SerializedName("Magnetometer")
	public Boolean magnetometer;

	/**
	 * Sent under the short key Pid but reached in code only through getProviderId and
	 * setProviderId.
	 */
	@SerializedName("Pid")
	private String providerId;

	@SerializedName("DeviceColour")
	private String deviceColour;

	@SerializedName("BatteryHoldingCharge_Override")
	public String batteryHoldingCharge_Override;

	/**
	 * This set goes out at the top level under ModifierAnswers and is separate from the set held
	 * in completedQuestionnaire.
	 */
	@SerializedName("ModifierAnswers")
	private Set<CompletedAnswer> answers;

	@SerializedName("CompletedQuestionnaire")
	public CompletedQuestionnaire completedQuestionnaire;

	/**
	 * deviceColour starts as a non-null string, so Gson writes its key even when it is never set.
	 * Gson skips unset object fields, which are null.
	 */
	public DeviceTradeInfo(){
		super();
		deviceColour = "";
	}

	public void setDeviceColour(String deviceColour) {
		this.deviceColour = deviceColour;
	}

	public String getDeviceColour() {
		return deviceColour;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setProviderId(String providerId) {
		// Null or empty ids are ignored and the stored id is kept; for example,
		// setProviderId("abc") followed by setProviderId("") leaves "abc".
		if (TextUtils.isEmpty(providerId)) {
			return;
		}
		this.providerId = providerId;
	}

	public Set<CompletedAnswer> getAnswers() {
		if (answers == null) {
			// This locks on CompletedQuestionnaire.class, the same lock used by
			// CompletedQuestionnaire.getModifierAnswers.
			synchronized (CompletedQuestionnaire.class) {
				if (answers == null) {
					answers = new HashSet<>();
				}
			}
		}
		return this.answers;
	}

	public void setAnswers(Set<CompletedAnswer> answers) {
		this.answers = answers;
	}
}
