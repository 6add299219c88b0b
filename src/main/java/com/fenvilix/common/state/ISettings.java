package com.fenvilix.common.state;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;

/**
 * Device settings shared by all features. Setters return the settings so calls can be chained.
 * String getters never return null; they return an empty string or a default instead.
 */
public interface ISettings {

    // Identity and registration
    String getTagCode();
    ISettings setTagCode(String tagCode);

    String getBrandId();
    ISettings setBrandId(String brandId);

    /**
     * The product code sent to the server.
     */
    String getDeviceType();

    String getAuthCode();
    ISettings setAuthCode(String authCode);

    String getEmail();
    ISettings setEmail(String email);

    boolean getRegistered();
    ISettings setRegistered(boolean registered);

    /**
     * Registered and activated.
     */
    boolean isFullyRegistered();

    boolean getActivated();
    ISettings setActivated(boolean activated);

    ISettings setActivationNumber(String activationNumber);

    boolean getTermsAccepted();
    ISettings setTermsAccepted(boolean termsAccepted);

    boolean getLocationAgreed();
    ISettings setLocationAgreed(boolean locationAgreed);

    boolean getMarketingConsent();

    int getMessageProtocolVersion();
    ISettings setMessageProtocolVersion(int version);

    String getAppVersionName();

    String getMarketingName();
    ISettings setMarketingName(String marketingName);

    String getSubscriptionId();
    ISettings setSubscriptionId(String subscriptionId);

    long getSubscriptionExpiry();
    ISettings setSubscriptionExpiry(long expiry);

    ISettings setSubscriptionLevel(String level);

    /**
     * @param expires local time as MM/dd/yyyy HH:mm:ss
     */
    ISettings setTimeIdExpires(String expires);

    String getPin();

    boolean getPinAcknowledged();
    ISettings setPinAcknowledged(boolean acknowledged);

    String getC2dmToken();
    String getGCMSenderId();
    String getOtherGCMSenderIds();

    UpsellType getUpsellCardType();

    // Feature gating
    ConfigFeatureState getFeatureState(ConfigFeature feature);
    ISettings setFeatureState(ConfigFeature feature, ConfigFeatureState state);

    ISettings setUpsellUrl(ConfigFeature feature, String url);

    boolean isGroupedDashboard();
    ISettings setGroupedDashboard(boolean grouped);

    // Server and endpoints
    String getServerUrl();
    ISettings setServerUrl(String serverUrl);

    String getPingUrl();
    ISettings setPingUrl(String pingUrl);

    /**
     * In seconds.
     */
    int getPingInterval();
    ISettings setPingInterval(int seconds);

    String getDiagnosticsUrl();
    ISettings setDiagnosticsUrl(String diagnosticsUrl);

    String getV2ServicePath();
    String getCustAccountServicePath();
    String getForgotPasswordBaseUrl();

    String getCallCentreNo();
    ISettings setCallCentreNo(String callCentreNo);

    /**
     * Returns -1 when no ping was ever recorded.
     */
    long getLastPingTimeout();
    ISettings setLastPingTimeout(long time);

    // Diagnostics and trade
    String getTemperatureUnit();
    ISettings setTemperatureUnit(String unit);

    /**
     * JSON array of ModelColourOption.
     */
    String getDeviceColourList();
    ISettings setDeviceColourList(String json);

    /**
     * JSON ProviderList, {"a":[ProviderDto]}.
     */
    String getTradeProviders();
    ISettings setTradeProviders(String json);

    /**
     * The name of the chosen trade provider.
     */
    String getTradeProviderId();
    ISettings setTradeProviderId(String providerId);

    // Registration options
    String getAttribute(String name);
    ISettings setAttribute(String name, String value);

    boolean hideAuthField();
    ISettings setHideAuthField(boolean hide);

    boolean isAuthCodeRequired();
    ISettings setAuthCodeRequired(boolean required);

    ISettings setAuthCodeValidationOn(boolean isOn);
    ISettings setAuthCodeExplainOn(boolean isOn);

    boolean isPhoneValidationOn();
    ISettings setPhoneValidationOn(boolean isOn);

    boolean isSignUpAllowed();
    ISettings setSignUpAllowed(boolean allowed);

    boolean usePhoneAsAuthCode();
    ISettings setUsePhoneAsAuthCode(boolean usePhone);
}
