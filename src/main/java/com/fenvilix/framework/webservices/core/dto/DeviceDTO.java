package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A device record as sent to and read from the server, and stored as JSON in the device table.
 * Every field is an object type, so an unset field stays null and Gson leaves it out: a PUT that
 * sets only a few fields updates only those.
 */
public class DeviceDTO implements Serializable {

    @Expose
    @SerializedName(value = "TagCode")
    String tagCode;

    @Expose
    @SerializedName(value = "Name")
    String name;

    @Expose
    @SerializedName(value = "ProductCode")
    String productCode;

    @Expose
    @SerializedName(value = "Customer")
    String customer;

    @Expose
    @SerializedName(value = "IMEI")
    String imei;

    @Expose
    @SerializedName(value = "MEID")
    String meid;

    @Expose
    @SerializedName(value = "SerialNum")
    String serialNum;

    @Expose
    @SerializedName(value = "Country")
    String country;

    @Expose
    @SerializedName(value = "Language")
    String language;

    @Expose
    @SerializedName(value = "Timezone")
    String timezone;

    @Expose
    @SerializedName(value = "OsVersion")
    String osVersion;

    @Expose
    @SerializedName(value = "AppVersion")
    String appVersion;

    @Expose
    @SerializedName(value = "BirthDate")
    Date birthDate;

    @Expose
    @SerializedName(value = "LastSeen")
    Date lastSeen;

    @Expose
    @SerializedName(value = "MessageProtocolVersion")
    Integer messageProtocolVersion;

    @Expose
    @SerializedName(value = "MarketingConsent")
    Boolean marketingConsent;

    @Expose
    @SerializedName(value = "LocationAgreed")
    Boolean locationAgreed;

    @Expose
    @SerializedName(value = "Model")
    ModelDTO model;

    @Expose
    @SerializedName(value = "PhoneNumber")
    String phoneNumber;

    /**
     * Set by the server only; null when the key is absent.
     */
    @Expose
    @SerializedName(value = "PhoneNumberVerified")
    Boolean phoneNumberVerified;

    /**
     * Set by the server only.
     */
    @Expose
    @SerializedName(value = "UrlPassword")
    String urlPassword;

    @Expose
    @SerializedName(value = "Colour")
    String colour;

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getIMEI() {
        return imei;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setMEID(String meid) {
        this.meid = meid;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setMessageProtocolVersion(Integer messageProtocolVersion) {
        this.messageProtocolVersion = messageProtocolVersion;
    }

    /**
     * Takes a Boolean so a plain boolean and a stored Boolean both fit; null leaves the key out.
     */
    public void setMarketingConsent(Boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public void setLocationAgreed(Boolean locationAgreed) {
        this.locationAgreed = locationAgreed;
    }

    public ModelDTO getModel() {
        return model;
    }

    public void setModel(ModelDTO model) {
        this.model = model;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Boolean getPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    public String getUrlPassword() {
        return urlPassword;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
