package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.fenvilix.R;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;

/**
 * ISettings stored in the SuperheroPrefsFile preferences. Other classes read some keys from that
 * file directly (Activated, pin, callCentreNumber, UpsellCardType, MARKETING_CONSENT, tagcode,
 * grouped_dashboard), so those keys must not change. Each setter commits at once.
 * The constructor must not use Hub: features build settings while the Hub is still being set up.
 */
public class SettingsAdapter implements ISettings {

    private static final String V2_SERVICE_PATH = "/services/rest/client/v2/";
    private static final String CUST_ACCOUNT_SERVICE_PATH = "/services/rest/accounts/customer/";
    private static final int DEFAULT_PING_INTERVAL = 24 * 60 * 60; // a day, in seconds

    protected Context context;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;

    public SettingsAdapter(Context context) {
        this.context = context;
        // Mode 0 is private mode.
        this.settings = context.getSharedPreferences(Constants.PREFS_NAME, 0);
        this.editor = settings.edit();
    }

    // --- Identity and registration -----

    @Override
    public String getTagCode() {
        return settings.getString("tagcode", "");
    }

    @Override
    public ISettings setTagCode(String tagCode) {
        editor.putString("tagcode", tagCode).commit();
        return this;
    }

    @Override
    public String getBrandId() {
        return settings.getString("brandId", context.getString(R.string.common__brand_id));
    }

    @Override
    public ISettings setBrandId(String brandId) {
        editor.putString("brandId", brandId).commit();
        return this;
    }

    @Override
    public String getDeviceType() {
        return context.getString(R.string.common__device_type);
    }

    @Override
    public String getAuthCode() {
        return settings.getString("authCode", "");
    }

    @Override
    public ISettings setAuthCode(String authCode) {
        editor.putString("authCode", authCode).commit();
        return this;
    }

    @Override
    public String getEmail() {
        return settings.getString(Constants.email, "");
    }

    @Override
    public ISettings setEmail(String email) {
        editor.putString(Constants.email, email).commit();
        return this;
    }

    @Override
    public boolean getRegistered() {
        return settings.getBoolean("registered", false);
    }

    @Override
    public ISettings setRegistered(boolean registered) {
        editor.putBoolean("registered", registered).commit();
        return this;
    }

    @Override
    public boolean isFullyRegistered() {
        return getRegistered() && getActivated();
    }

    @Override
    public boolean getActivated() {
        // SignalFlareTimeout reads "Activated" straight from the file.
        return settings.getBoolean("Activated", false);
    }

    @Override
    public ISettings setActivated(boolean activated) {
        editor.putBoolean("Activated", activated).commit();
        return this;
    }

    @Override
    public ISettings setActivationNumber(String activationNumber) {
        editor.putString(Constants.ServerNo, activationNumber).commit();
        return this;
    }

    @Override
    public boolean getTermsAccepted() {
        return settings.getBoolean("termsAccepted", false);
    }

    @Override
    public ISettings setTermsAccepted(boolean termsAccepted) {
        editor.putBoolean("termsAccepted", termsAccepted).commit();
        return this;
    }

    @Override
    public boolean getLocationAgreed() {
        return settings.getBoolean("locationAgreed", false);
    }

    @Override
    public ISettings setLocationAgreed(boolean locationAgreed) {
        editor.putBoolean("locationAgreed", locationAgreed).commit();
        return this;
    }

    @Override
    public boolean getMarketingConsent() {
        // Written by the settings screen (SettingItem "MARKETING_CONSENT").
        return settings.getBoolean("MARKETING_CONSENT", false);
    }

    @Override
    public int getMessageProtocolVersion() {
        return settings.getInt("messageProtocolVersion",
                context.getResources().getInteger(R.integer.message_protocol_version));
    }

    @Override
    public ISettings setMessageProtocolVersion(int version) {
        editor.putInt("messageProtocolVersion", version).commit();
        return this;
    }

    @Override
    public String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getMarketingName() {
        return settings.getString("marketingName", "");
    }

    @Override
    public ISettings setMarketingName(String marketingName) {
        editor.putString("marketingName", marketingName).commit();
        return this;
    }

    @Override
    public String getSubscriptionId() {
        return settings.getString("subscriptionId", "");
    }

    @Override
    public ISettings setSubscriptionId(String subscriptionId) {
        editor.putString("subscriptionId", subscriptionId).commit();
        return this;
    }

    @Override
    public long getSubscriptionExpiry() {
        return settings.getLong("subscriptionExpiry", 0);
    }

    @Override
    public ISettings setSubscriptionExpiry(long expiry) {
        editor.putLong("subscriptionExpiry", expiry).commit();
        return this;
    }

    @Override
    public ISettings setSubscriptionLevel(String level) {
        editor.putString("subscriptionLevel", level).commit();
        return this;
    }

    @Override
    public ISettings setTimeIdExpires(String expires) {
        editor.putString("timeIdExpires", expires).commit();
        return this;
    }

    @Override
    public String getPin() {
        // GetConfigHandler writes this key directly.
        return settings.getString(Constants.Pin, "");
    }

    @Override
    public boolean getPinAcknowledged() {
        return settings.getBoolean("pinAcknowledged", false);
    }

    @Override
    public ISettings setPinAcknowledged(boolean acknowledged) {
        editor.putBoolean("pinAcknowledged", acknowledged).commit();
        return this;
    }

    @Override
    public String getC2dmToken() {
        return settings.getString("c2dmToken", "");
    }

    @Override
    public String getGCMSenderId() {
        return context.getString(R.string.common__gcm_sender_id);
    }

    @Override
    public String getOtherGCMSenderIds() {
        return settings.getString("otherGCMSenderIds", "");
    }

    @Override
    public UpsellType getUpsellCardType() {
        // GetConfigHandler writes this key directly; anything unknown counts as TEXT.
        String type = settings.getString(Constants.UpsellCardType, "");
        for (UpsellType item : UpsellType.values()) {
            if (item.name().equalsIgnoreCase(type)) {
                return item;
            }
        }
        return UpsellType.TEXT;
    }

    // --- Feature gating -----

    @Override
    public ConfigFeatureState getFeatureState(ConfigFeature feature) {
        ConfigFeatureState state = ConfigFeatureState.fromInt(
                settings.getInt("featureState_" + feature.name(), ConfigFeatureState.DISABLED.getValue()));
        return state != null ? state : ConfigFeatureState.DISABLED;
    }

    @Override
    public ISettings setFeatureState(ConfigFeature feature, ConfigFeatureState state) {
        editor.putInt("featureState_" + feature.name(), state.getValue()).commit();
        return this;
    }

    @Override
    public ISettings setUpsellUrl(ConfigFeature feature, String url) {
        editor.putString("upsellUrl_" + feature.name(), url).commit();
        return this;
    }

    @Override
    public boolean isGroupedDashboard() {
        // MultiDeviceHomeFeature checks this key directly.
        return settings.getBoolean("grouped_dashboard", false);
    }

    @Override
    public ISettings setGroupedDashboard(boolean grouped) {
        editor.putBoolean("grouped_dashboard", grouped).commit();
        return this;
    }

    // --- Server and endpoints -----

    @Override
    public String getServerUrl() {
        // Storing null removes the key, so the resource default comes back.
        return settings.getString(Constants.ServerURL, context.getString(R.string.common__server_url));
    }

    @Override
    public ISettings setServerUrl(String serverUrl) {
        editor.putString(Constants.ServerURL, serverUrl).commit();
        return this;
    }

    @Override
    public String getPingUrl() {
        return settings.getString(Constants.PingURL, getServerUrl());
    }

    @Override
    public ISettings setPingUrl(String pingUrl) {
        editor.putString(Constants.PingURL, pingUrl).commit();
        return this;
    }

    @Override
    public int getPingInterval() {
        return settings.getInt("pingInterval", DEFAULT_PING_INTERVAL);
    }

    @Override
    public ISettings setPingInterval(int seconds) {
        editor.putInt("pingInterval", seconds).commit();
        return this;
    }

    @Override
    public String getDiagnosticsUrl() {
        return settings.getString("diagnosticsUrl", getServerUrl());
    }

    @Override
    public ISettings setDiagnosticsUrl(String diagnosticsUrl) {
        editor.putString("diagnosticsUrl", diagnosticsUrl).commit();
        return this;
    }

    @Override
    public String getV2ServicePath() {
        return V2_SERVICE_PATH;
    }

    @Override
    public String getCustAccountServicePath() {
        return CUST_ACCOUNT_SERVICE_PATH;
    }

    @Override
    public String getForgotPasswordBaseUrl() {
        return getServerUrl();
    }

    @Override
    public String getCallCentreNo() {
        // GetConfigHandler and RequestConfigurationService write this key directly.
        return settings.getString("callCentreNumber", "");
    }

    @Override
    public ISettings setCallCentreNo(String callCentreNo) {
        editor.putString("callCentreNumber", callCentreNo).commit();
        return this;
    }

    @Override
    public long getLastPingTimeout() {
        return settings.getLong("lastPingTimeout", -1);
    }

    @Override
    public ISettings setLastPingTimeout(long time) {
        editor.putLong("lastPingTimeout", time).commit();
        return this;
    }

    // --- Diagnostics and trade -----

    @Override
    public String getTemperatureUnit() {
        return settings.getString("temperatureUnit", "CELSIUS");
    }

    @Override
    public ISettings setTemperatureUnit(String unit) {
        editor.putString("temperatureUnit", unit).commit();
        return this;
    }

    @Override
    public String getDeviceColourList() {
        return settings.getString("deviceColourList", "");
    }

    @Override
    public ISettings setDeviceColourList(String json) {
        editor.putString("deviceColourList", json).commit();
        return this;
    }

    @Override
    public String getTradeProviders() {
        return settings.getString("tradeProviders", "");
    }

    @Override
    public ISettings setTradeProviders(String json) {
        editor.putString("tradeProviders", json).commit();
        return this;
    }

    @Override
    public String getTradeProviderId() {
        // The same key as DiagnosticsSettingsAdapter.getProviderId: estimates and quotes use one provider.
        return settings.getString("tradeProviderId", "");
    }

    @Override
    public ISettings setTradeProviderId(String providerId) {
        editor.putString("tradeProviderId", providerId).commit();
        return this;
    }

    // --- Registration options -----

    @Override
    public String getAttribute(String name) {
        return settings.getString(name, "");
    }

    @Override
    public ISettings setAttribute(String name, String value) {
        editor.putString(name, value).commit();
        return this;
    }

    @Override
    public boolean hideAuthField() {
        return settings.getBoolean("hideAuthField", false);
    }

    @Override
    public ISettings setHideAuthField(boolean hide) {
        editor.putBoolean("hideAuthField", hide).commit();
        return this;
    }

    @Override
    public boolean isAuthCodeRequired() {
        return settings.getBoolean("isAuthCodeRequired", false);
    }

    @Override
    public ISettings setAuthCodeRequired(boolean required) {
        editor.putBoolean("isAuthCodeRequired", required).commit();
        return this;
    }

    @Override
    public ISettings setAuthCodeValidationOn(boolean isOn) {
        editor.putBoolean("isAuthCodeValidationOn", isOn).commit();
        return this;
    }

    @Override
    public ISettings setAuthCodeExplainOn(boolean isOn) {
        editor.putBoolean("isAuthCodeExplainOn", isOn).commit();
        return this;
    }

    @Override
    public boolean isPhoneValidationOn() {
        return settings.getBoolean("isPhoneValidationOn", context.getResources().getBoolean(R.bool.phoneValidationOn));
    }

    @Override
    public ISettings setPhoneValidationOn(boolean isOn) {
        editor.putBoolean("isPhoneValidationOn", isOn).commit();
        return this;
    }

    @Override
    public boolean isSignUpAllowed() {
        return settings.getBoolean("isSignUpAllowed", true);
    }

    @Override
    public ISettings setSignUpAllowed(boolean allowed) {
        editor.putBoolean("isSignUpAllowed", allowed).commit();
        return this;
    }

    @Override
    public boolean usePhoneAsAuthCode() {
        return settings.getBoolean("usePhoneAsAuthCode", false);
    }

    @Override
    public ISettings setUsePhoneAsAuthCode(boolean usePhone) {
        editor.putBoolean("usePhoneAsAuthCode", usePhone).commit();
        return this;
    }
}
