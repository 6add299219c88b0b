/*
 * Gson-mapped customer settings. It groups server, ping and diagnostics URLs, contact numbers, the
 * ping interval, the password policy, the temperature unit, several string lists and a nested
 * RegistrationConfigDTO. Every field is package-private and is reached through its own getter and
 * setter. A key missing from the payload leaves its field at the Java default: null for objects
 * and lists, 0 for the interval.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomerSettingsDTO implements Serializable {

    /**
     * Package-private rather than private, so other classes in this package can read these fields
     * directly as well as through the accessors.
     */
    @Expose
    @SerializedName(value = "ServerUrl")
    String serverUrl;

    @Expose
    @SerializedName(value = "PingUrl")
    String pingUrl;

    @Expose
    @SerializedName(value = "DiagnosticsUrl")
    String diagnosticsUrl;

    @Expose
    @SerializedName(value = "ServerSMSNo")
    String serverSmsNo;

    @Expose
    @SerializedName(value = "CallCentreNo")
    String callCentreNo;

    /**
     * Holds 0 when PingInterval is absent, because the primitive int cannot be null; callers
     * cannot tell a missing value from an explicit 0.
     */
    @Expose
    @SerializedName(value = "PingInterval")
    int pingInterval;

    @Expose
    @SerializedName(value = "PasswordPolicy")
    String passwordPolicy;

    @Expose
    @SerializedName(value = "TemperatureUnit")
    String temperatureUnit;

    /**
     * List of strings taken from the HoneyTrapMessages array. It is null, not empty, when the key
     * is missing.
     */
    @Expose
    @SerializedName(value = "HoneyTrapMessages")
    List<String> honeyTrapMsgs;

    /**
     * Here Components is read only as a list of strings, while ConfigDTO maps a key of the same
     * name into full ComponentDTO objects.
     */
    @Expose
    @SerializedName(value = "Components")
    List<String> components;

    @Expose
    @SerializedName(value = "IntroCards")
    List<String> introCards;

    /**
     * The nested Registration object carries field rules and sign-in options, described by
     * RegistrationConfigDTO.
     */
    @Expose
    @SerializedName(value = "Registration")
    RegistrationConfigDTO registrationConfigDTO;


    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public void setPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    public String getDiagnosticsUrl() {
        return diagnosticsUrl;
    }

    public void setDiagnosticsUrl(String diagnosticsUrl) {
        this.diagnosticsUrl = diagnosticsUrl;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public String getServerSmsNo() {
        return serverSmsNo;
    }

    public void setServerSmsNo(String serverSmsNo) {
        this.serverSmsNo = serverSmsNo;
    }

    public String getCallCentreNo() {
        return callCentreNo;
    }

    public void setCallCentreNo(String callCentreNo) {
        this.callCentreNo = callCentreNo;
    }

    public String getPasswordPolicy() {
        return passwordPolicy;
    }

    public void setPasswordPolicy(String passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public List<String> getHoneyTrapMsgs() {
        return honeyTrapMsgs;
    }

    public void setHoneyTrapMsgs(List<String> honeyTrapMsgs) {
        this.honeyTrapMsgs = honeyTrapMsgs;
    }

    public RegistrationConfigDTO getRegistrationConfigDTO() {
        return registrationConfigDTO;
    }

    public void setRegistrationConfigDTO(RegistrationConfigDTO registrationConfigDTO) {
        this.registrationConfigDTO = registrationConfigDTO;
    }

    public List<String> getComponents() {
        return components;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public List<String> getIntroCards() {
        return introCards;
    }

    public void setIntroCards(List<String> introCards) {
        this.introCards = introCards;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
