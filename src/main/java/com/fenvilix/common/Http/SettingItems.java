/*
 * Holds the configuration strings that ResponseParser.parserSettingXML extracts from a
 * ConfigResponse. Setters store whatever they are given, including null or "", and never validate.
 * Each getter replaces a null or empty value with a fixed default, so readers never see null.
 * Defaults follow the kind of field: "" for server URLs and contact details, "off" for lock and
 * state switches, "0" for counts, intervals and sample rates, and fixed values for pin, prefixes
 * and upsell card type; since the parser stores "" for any missing node, an absent server setting
 * reads back as its default.
 */
package com.fenvilix.common.Http;

import android.text.TextUtils;

public class SettingItems {

	/**
	 * All fields start null, and the parser supplies "" for absent nodes; the getters treat both
	 * the same way.
	 */
	private String serverNo;
	private String serverURL;
	private String backupURL;
	private String messageURL;
	private String findURL;
	private String extBackupURL;
	private String restoreURL;
	private String pingURL;
	private String callCentre;
	private String countryCode;
	private String urlPassword;
	private String alternateEmail;
	private String alternatePhone;
	private String shippingAddress;
	private String roamingLock;
	private String callPatternLock;
	/**
	 * These two, like autolock_Interval and the sample rates, are filled from XML attributes of
	 * their element, not from element text.
	 */
	private String callPatternLock_Numcalls;
	private String callPatternLock_OutsideCalls;
	private String simLock;
	private String countryLock;
	private String pin;
	private String safeZoneMonitoring;
	private String safeZoneMonitoring_sampleRate;
	private String tracking;
	private String tracking_sampleRate;
	private String prefix;
	private String internationalPrefix;
	private String offlineLock;
	private String autolock;
	private String autolock_Interval;
	private String upsellCardType;
	
	/**
	 * Creates an instance with every field null, so every getter returns its default until a
	 * setter runs.
	 */
	public SettingItems() {
		
	}

	/**
	 * The Server No, or an empty string if not set
	 */
	public String getServerNo() {
		// Returns the stored value unless it is null or empty, then ""; every getter here uses the
		// same check, and only the fallback differs.
		if(serverNo!=null && serverNo.length()>0)
			return serverNo;
		else
			return "";
	}

	/**
	 * Stores the value as given; null and "" are kept and only resolved when read.
	 */
	public void setServerNo(String serverNo) {
		this.serverNo = serverNo;
	}

	
	
	public String getServerURL() {
		if(serverURL!=null && serverURL.length()>0)
			return serverURL;
		else
			return "";
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	/**
	 * Get the backupURL, or an empty string if not set
	 */
	public String getBackupURL() {
		if(backupURL!=null && backupURL.length()>0)
			return backupURL;
		else
			return "";
	}

	public void setBackupURL(String backupURL) {
		this.backupURL = backupURL;
	}

	
	
	public String getMessageURL() {
		if(messageURL!=null && messageURL.length()>0)
			return messageURL;
		else
			return "";
	}

	public void setMessageURL(String messageURL) {
		this.messageURL = messageURL;
	}

	public String getFindURL() {
		if(findURL!=null && findURL.length()>0)
			return findURL;
		else
			return "";
	}

	public void setFindURL(String findURL) {
		this.findURL = findURL;
	}

	public String getExtBackupURL() {
		if(extBackupURL!=null && extBackupURL.length()>0)
			return extBackupURL;
		else
			return "";
	}

	public void setExtBackupURL(String extBackupURL) {
		this.extBackupURL = extBackupURL;
	}

	public String getRestoreURL() {
		if(restoreURL!=null && restoreURL.length()>0)
			return restoreURL;
		else
			return "";
	}

	public void setRestoreURL(String restoreURL) {
		this.restoreURL = restoreURL;
	}

	public String getPingURL() {
		if(pingURL!=null && pingURL.length()>0)
			return pingURL;
		else
			return "";
	}

	public void setPingURL(String pingURL) {
		this.pingURL = pingURL;
	}

	public String getCallCentre() {
		if(callCentre!=null && callCentre.length()>0)
			return callCentre;
		else
			return "";
	}

	public void setCallCentre(String callCentre) {
		this.callCentre = callCentre;
	}

	public String getCountryCode() {
		if(countryCode!=null && countryCode.length()>0)
			return countryCode;
		else
			return "";
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getURLPassword() {
		if(urlPassword!=null && urlPassword.length()>0)
			return urlPassword;
		else
			return "";
	}

	public void setURLPassword(String urlPassword) {
		this.urlPassword = urlPassword;
	}

	public String getAlternateEmail() {
		if(this.alternateEmail!=null && alternateEmail.length()>0)
			return alternateEmail;
		else
			return "";
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public String getAlternatePhone() {
		if(this.alternatePhone!=null && alternatePhone.length()>0)
			return alternatePhone;
		else
			return "";
		
	}

	public void setAlternatePhone(String alternatePhone) {
		this.alternatePhone = alternatePhone;
	}

	/**
	 * Return the shipping address of the user
	 */
	public String getShippingAddress() {
		if(this.shippingAddress!=null && shippingAddress.length()>0)
			return shippingAddress;
		else
			return "";
		
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	/**
	 * Lock and state switches fall back to "off", so a response without the node reads as "off"
	 * rather than empty.
	 */
	public String getRoamingLock() {
		if(roamingLock!=null && roamingLock.length()>0)
			return roamingLock;
		else
			return "off";
	}

	public void setRoamingLock(String roamingLock) {
		this.roamingLock = roamingLock;
	}

	public String getCallPatternLock() {
		if(callPatternLock!=null && callPatternLock.length()>0)
			return callPatternLock;
		else
			return "off";
	}

	public void setCallPatternLock(String callPatternLock) {
		this.callPatternLock = callPatternLock;
	}

	
	/**
	 * Counts fall back to "0"; the value stays text, so a caller parsing it as a number still has
	 * to handle a non-numeric server value.
	 */
	public String getCallPatternLock_Numcalls() {
		if(this.callPatternLock_Numcalls!=null && callPatternLock_Numcalls.length()>0)
			return callPatternLock_Numcalls;
		else
			return "0";
	}

	public void setCallPatternLock_Numcalls(String callPatternLock_Numcalls) {
		this.callPatternLock_Numcalls = callPatternLock_Numcalls;
	}

	
	public String getCallPatternLock_OutsideCalls() {
		if(this.callPatternLock_OutsideCalls!=null && callPatternLock_OutsideCalls.length()>0)
			return callPatternLock_OutsideCalls;
		else
			return "0";
	}

	
	public void setCallPatternLock_OutsideCalls(String callPatternLock_OutsideCalls) {
		this.callPatternLock_OutsideCalls = callPatternLock_OutsideCalls;
	}

	public String getSimLock() {
		if(simLock!=null && simLock.length()>0)
			return simLock;
		else
			return "off";
	}

	public void setSimLock(String simLock) {
		this.simLock = simLock;
	}

	public String getCountryLock() {
		if(this.countryLock!=null && countryLock.length()>0)
			return countryLock;
		else
			return "off";
	}

	public void setCountryLock(String countryLock) {
		this.countryLock = countryLock;
	}

	/**
	 * With no pin from the server the getter returns "1234".
	 */
	public String getPin() {
		if(pin!=null && pin.length()>0)
			return pin;
		else
			return "1234";
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Read from the SafeZoneMonitoringState element's text; defaults to "off".
	 */
	public String getSafeZoneMonitoring() {
		if(safeZoneMonitoring!=null && safeZoneMonitoring.length()>0)
			return safeZoneMonitoring;
		else
			return "off";
	}

	public void setSafeZoneMonitoring(String safeZoneMonitoring) {
		this.safeZoneMonitoring = safeZoneMonitoring;
	}

	public String getSafeZoneMonitoring_sampleRate() {
		if(this.safeZoneMonitoring_sampleRate!=null && safeZoneMonitoring_sampleRate.length()>0)
			return safeZoneMonitoring_sampleRate;
		else
			return "0";
	}

	public void setSafeZoneMonitoring_sampleRate(
			String safeZoneMonitoring_sampleRate) {
		this.safeZoneMonitoring_sampleRate = safeZoneMonitoring_sampleRate;
	}

	public String getOfflineLock() {
		if(offlineLock!=null && offlineLock.length()>0)
			return offlineLock;
		else
			return "off";
	}

	public void setOfflineLock(String offlineLock) {
		this.offlineLock = offlineLock;
	}

	/**
	 * Holds the autolock element's text; its interval attribute is stored separately in
	 * autolock_Interval.
	 */
	public String getAutolock() {
		if(autolock!=null && autolock.length()>0)
			return autolock;
		else
			return "off";
	}

	public void setAutolock(String autolock) {
		this.autolock = autolock;
	}

	public String getAutolock_Interval() {
		if(this.autolock_Interval!=null && autolock_Interval.length()>0)
			return autolock_Interval;
		else
			return "0";
	}

	public void setAutolock_Interval(String autolock_Interval) {
		this.autolock_Interval = autolock_Interval;
	}

	/**
	 * Holds the TrackState element's text and falls back to "off"; its sampleRate attribute goes
	 * to tracking_sampleRate.
	 */
	public String getTracking() {
		if(this.tracking!=null && tracking.length()>0)
			return tracking;
		else
			return "off";
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public String getTracking_sampleRate() {
		if(this.tracking_sampleRate!=null && tracking_sampleRate.length()>0)
			return tracking_sampleRate;
		else
			return "0";
	}

	public void setTracking_sampleRate(String tracking_sampleRate) {
		this.tracking_sampleRate = tracking_sampleRate;
	}

	/**
	 * Falls back to "+353" when the CountryPrefix node was missing or empty.
	 */
	public String getPrefix() {
		if(prefix!=null && prefix.length()>0)
			return prefix;
		else
			return "+353";
		
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Falls back to "00" when the IntPrefix node was missing or empty.
	 */
	public String getInternationalPrefix() {
		if(internationalPrefix!=null && internationalPrefix.length()>0)
			return internationalPrefix;
		else
			return "00";
	}

	public void setInternationalPrefix(String internationalPrefix) {
		this.internationalPrefix = internationalPrefix;
	}
	
	public String getUpsellCardType() {
		// TextUtils.isEmpty is true for null or zero length, the same test the other getters spell
		// out; the fallback is "Auth".
		return TextUtils.isEmpty(upsellCardType) ? "Auth" : upsellCardType;
	}
	
	public void setUpsellCardType(String upsellCardType) {
		this.upsellCardType = upsellCardType;
	}
	
}
