/*
 * Gson-mapped marketing settings: a device birth date, a consent flag and a protocol version.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MarketingSettingsDto implements Serializable {

    @SerializedName("DeviceBirthDate")
    Date deviceBirthDate;

    /**
     * Boxed Boolean and Integer let an absent key stay null, unlike primitives, which fall back to
     * false and 0. Gson omits null fields when serializing unless serializeNulls is enabled.
     */
    @SerializedName("MarketingConsent")
    Boolean marketingConsent;

    @SerializedName("MessageProtocolVersion")
    Integer messageProtocolVersion;

    public Date getDeviceBirthDate() {
        return deviceBirthDate;
    }

    public void setDeviceBirthDate(Date deviceBirthDate) {
        this.deviceBirthDate = deviceBirthDate;
    }

    public Boolean getMarketingConsent() {
        return marketingConsent;
    }

    public void setMarketingConsent(Boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public Integer getMessageProtocolVersion() {
        return messageProtocolVersion;
    }

    public void setMessageProtocolVersion(Integer messageProtocolVersion) {
        this.messageProtocolVersion = messageProtocolVersion;
    }
}
