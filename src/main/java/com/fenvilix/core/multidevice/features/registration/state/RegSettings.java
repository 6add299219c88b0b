/*
 * Typed access to persisted registration flags and values through the settings and editor
 * inherited from SettingsAdapter. Each setter writes a single key and commits it at once; those
 * returning this can be chained, the void ones cannot. Getters fall back to false, an empty string
 * or, for a few flags, a boolean resource until a value is stored. Getter and setter pairs repeat
 * the same string key, so both sides must change together.
 */
package com.fenvilix.core.multidevice.features.registration.state;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.faultcheck.generic.R;

public class RegSettings extends SettingsAdapter {

  public RegSettings(Context context) {
    super(context);
  }

  public boolean isPhoneShownOn() {
    // The stored key is "isPhoneShowOn", not "isPhoneShownOn"; while it is unset, the
    // R.bool.phoneValidationOn resource supplies the answer.
    return settings.getBoolean("isPhoneShowOn", context.getResources().getBoolean(R.bool.phoneValidationOn));
  }
  public RegSettings setPhoneShowOn(boolean isOn) {
    editor.putBoolean("isPhoneShowOn", isOn).commit();
    return this;
  }

  public RegSettings setPhoneExplainOn(boolean isOn) {
    editor.putBoolean("isPhoneExplainOn", isOn).commit();
    return this;
  }
  
  public boolean isPhoneMandatoryOn() {
    return settings.getBoolean("isPhoneMandatoryOn", false);
  }
  public RegSettings setPhoneMandatoryOn(boolean isOn) {
    editor.putBoolean("isPhoneMandatoryOn", isOn).commit();
    return this;
  }

  public String getDevicePhoneNo() {
    // Written by UpdatePhoneNumber after the server accepts the update; empty until then.
    return settings.getString("phoneNo", "");
  }
  public RegSettings setDevicePhoneNo(String phoneNo) {
    editor.putString("phoneNo", phoneNo).commit();
    return this;
  }

  public RegSettings setLoginShowOn(boolean isOn) {
    editor.putBoolean("isLoginShowOn", isOn).commit();
    return this;
  }

  public RegSettings setLoginMandatoryOn(boolean isOn) {
    editor.putBoolean("isLoginMandatoryOn", isOn).commit();
    return this;
  }

  public RegSettings setLoginValidationOn(boolean isOn) {
    editor.putBoolean("isLoginValidationOn", isOn).commit();
    return this;
  }

  public RegSettings setLoginExplainOn(boolean isOn) {
    editor.putBoolean("isLoginExplainOn", isOn).commit();
    return this;
  }

  public RegSettings setPhoneNumberEntered(String enteredPhoneNumber) {
    // Kept under "userEnteredPhoneNo", separate from the device number stored under "phoneNo".
    editor.putString("userEnteredPhoneNo", enteredPhoneNumber).commit();
    return this;
  }

  public String getDeviceNickName() {
    // Read by UpdatePhoneNumber to build the DeviceDTO, so an unset name is passed on as an empty
    // string.
    return settings.getString("thisDeviceName", "");
  }

  public RegSettings setDeviceNickNameRequired(boolean isRequired) {
    editor.putBoolean("deviceNameRequired", isRequired).commit();
    return this;
  }

  // Phone verification, stored separately from the phone number
  public boolean isPhoneVerified() {
    return settings.getBoolean("phoneIsVerified", false);
  }
  
  public RegSettings setPhoneVerified(boolean isVerified) {
    // ValidateCode sets this to true once the server accepts a code.
    editor.putBoolean("phoneIsVerified", isVerified).commit();
    return this;
  }
  
  // --- Device Name -----
  public boolean isDeviceUserSet() {
    return settings.getBoolean("deviceUserSet", false); // true if user has ever set alias for device
  }
  public RegSettings setDeviceUserSet(boolean isSet) {
    editor.putBoolean("deviceUserSet", isSet).commit();
    return this;
  }
  
  public boolean isSkipped() {
    return settings.getBoolean("REG_SKIPPED", false);
  }
  
  /**
   * Unlike most setters, this returns void, so it ends a chain of calls.
   */
  public void setSkipped(boolean isSkipped) {
    editor.putBoolean("REG_SKIPPED", isSkipped).commit();
  }
  
  public boolean isStaffLinkHidden() {
    // A stored value wins; otherwise the R.bool.hideStaffLink resource decides.
    return settings.getBoolean("hideStaffLink", context.getResources().getBoolean(R.bool.hideStaffLink));
  }
  
  public void setStaffId(String staffId) {
    editor.putString("STAFF_ID", staffId).commit();
  }
  
  public void setInvoiceNo(String invoiceNo) {
    editor.putString("INVOICE_NO", invoiceNo).commit();
  }
  
  public void setIntroCards(String introCards) {
    editor.putString("INTROCARDS", introCards).commit();
  }
  
  public String getIntroCards() {
    return settings.getString("INTROCARDS", "");
  }

  public void setGoogleLogin(boolean isGoogleLogin) {
    editor.putBoolean("isGoogleLogin", isGoogleLogin).commit();
  }

  public void setUserLogin(boolean isUserLogin) {
    editor.putBoolean("isUserLogin", isUserLogin).commit();
  }

  public void setSocialSignIns(String socialSignIns) {
    editor.putString("SOCIALSIGNINS", socialSignIns).commit();
  }

  public String getSocialSignIns() {
    return settings.getString("SOCIALSIGNINS", "");
  }

  public boolean isShowOnboardingButton() {
    return settings.getBoolean("isShowOnboardingButton", context.getResources().getBoolean(
       R.bool.showOnboardingButton));
  }

  public boolean isSkipAllowed() {
    // Defaults to plain false, unlike the flags that read a resource default.
    return settings.getBoolean("isSkipAllowed", false);
  
  }
  
  public void setSkipAllowed(boolean skipAllowed){
    editor.putBoolean("isSkipAllowed", skipAllowed).commit();
  }


  /**
   * Builds a fresh instance on each call rather than returning a shared one.
   */
  public static RegSettings get(Context context) {
    return new RegSettings(context);
  }
}
