/*
 * Gson-mapped ping reply carrying six long timestamps: state, settings, command, valuation,
 * customer config and subscription.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PingResponseDTO {
	
	/**
	 * Each timestamp is a primitive long, so a key missing from the reply leaves 0 rather than
	 * null.
	 */
	@Expose
    @SerializedName(value = "StateTimestamp")
	long stateTimestamp;
	
	@Expose
    @SerializedName(value = "SettingsTimestamp")
	long settingsTimestamp;
	
	@Expose
    @SerializedName(value = "CommandTimestamp")
	long commandTimestamp;
	
	@Expose
    @SerializedName(value = "ValuationTimestamp")
	long valuationTimestamp;

	/**
	 * CustomerConfigTimestamp and SubscriptionTimestamp follow the same rule: 0 when absent.
	 */
	@Expose
	@SerializedName(value = "CustomerConfigTimestamp")
	long customerConfigTimestamp;

	@Expose
	@SerializedName(value = "SubscriptionTimestamp")
	long subscriptionTimestamp;

	public long getStateTimestamp() {
		return stateTimestamp;
	}

	public void setStateTimestamp(long stateTimestamp) {
		this.stateTimestamp = stateTimestamp;
	}

	public long getSettingsTimestamp() {
		return settingsTimestamp;
	}

	public void setSettingsTimestamp(long settingsTimestamp) {
		this.settingsTimestamp = settingsTimestamp;
	}

	public long getCommandTimestamp() {
		return commandTimestamp;
	}

	public void setCommandTimestamp(long commandTimestamp) {
		this.commandTimestamp = commandTimestamp;
	}

	public long getValuationTimestamp() {
		return valuationTimestamp;
	}

	public void setValuationTimestamp(long valuationTimestamp) {
		this.valuationTimestamp = valuationTimestamp;
	}

	public long getCustomerConfigTimestamp() {
		return customerConfigTimestamp;
	}

	public void setCustomerConfigTimestamp(long customerConfigTimestamp) {
		this.customerConfigTimestamp = customerConfigTimestamp;
	}

	public long getSubscriptionTimestamp() {
		return subscriptionTimestamp;
	}

	public void setSubscriptionTimestamp(long subscriptionTimestamp) {
		this.subscriptionTimestamp = subscriptionTimestamp;
	}
}
