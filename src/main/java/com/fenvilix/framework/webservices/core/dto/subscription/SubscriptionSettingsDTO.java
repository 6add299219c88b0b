/*
 * Groups a SubscriptionDTO, a ConfigDTO and a CustomerSettingsDTO into one object that Gson reads
 * and writes under the keys Subscription, Config and CustomerSettings.
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;

public class SubscriptionSettingsDTO {
	
	@Expose @SerializedName("Subscription")
	SubscriptionDTO subscription;
	@Expose @SerializedName("Config")
	ConfigDTO config;
	@Expose @SerializedName("CustomerSettings")
	CustomerSettingsDTO customerSettings;
	
	public SubscriptionDTO getSubscriptionDTO() {
		return subscription;
	}
	public void setSubscriptionDTO(SubscriptionDTO subscription) {
		this.subscription = subscription;
	}
	public ConfigDTO getConfigDTO() {
		return config;
	}
	public void setConfigDTO(ConfigDTO config) {
		this.config = config;
	}
	/**
	 * The accessor names differ from the field and its JSON key; Gson maps by field and
	 * annotation, so renaming these methods leaves the JSON unchanged.
	 */
	public CustomerSettingsDTO getCustomerDto() {
		return customerSettings;
	}
	public void setCustomerDto(CustomerSettingsDTO customerSettings) {
		this.customerSettings = customerSettings;
	}

}
