package com.fenvilix.common.InhanceHttpV2.dto;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.DeviceUtils;

import java.util.Locale;
import java.util.TimeZone;

public class Device {
    String agentID, email, invoiceNo, password, tagCode, authCode, phone, imei, serial, macAddress, name, manufacturer,
        model, os, storage, networkOperator, networkOperatorType;
	Locale locale;
	String brandId;
	String platform, pin;
	TimeZone timeZone;
	boolean locationAgreed;
	private Context context;
    boolean marketingConsent;
	
	public Device(Context context) {
		this.context = context;
	}
	
	public Device(ISettings settings) {
		this.platform = settings.getDeviceType();
		this.pin = settings.getPin();
		this.timeZone = DeviceUtils.getDeviceTimeZone(context);
		this.locale = Locale.getDefault();
		this.locationAgreed = settings.getLocationAgreed();
        this.marketingConsent = settings.getMarketingConsent();
		this.brandId = settings.getBrandId();
		this.tagCode = settings.getTagCode();
		this.authCode = settings.getAuthCode();
    }

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

	/**
	 * @param pin the pin to set
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}
	
    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

	/**
	 * @param locationAgreed the locationAgreed to set
	 */
	public void setLocationAgreed(boolean locationAgreed) {
		this.locationAgreed = locationAgreed;
	}

	/**
     * @param brandId the brandId to set
     */
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * @param tagCode the tagCode to set
     */
    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }
	
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
     * @param authCode the authCode to set
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
	
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

    /**
     * @param agentID the agentID to set
     */
    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    /**
     * @param invoiceNo the invoiceNo to set
     */
    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
	 * @param imei the imei to set
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

    /**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

    /**
	 * @param macAddress the macAddress to set
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * @return the storage
     */
    public String getStorage() {
        return storage;
    }

    /**
     * @param storage the storage to set
     */
    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * @param networkOperator the networkOperator to set
     */
    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    /**
     * @return the networkOperatorType
     */
    public String getNetworkOperatorType() {
        return networkOperatorType;
    }

    /**
     * @param networkOperatorType the networkOperatorType to set
     */
    public void setNetworkOperatorType(String networkOperatorType) {
        this.networkOperatorType = networkOperatorType;
    }

    /**
     * @param marketingConsent the marketingConsent to set
     */
    public void setMarketingConsent(boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public String getXml() {
		StringBuilder sb = new StringBuilder();

		sb.append("<Registration>");

        sb.append("<Platform>" + escapeXml(platform) + "</Platform>");
        sb.append("<Pin>" + escapeXml(pin) + "</Pin>");
        sb.append("<TimeZone>" + timeZone.getID() + "</TimeZone>");
        sb.append("<LocationAgreed>" + locationAgreed + "</LocationAgreed>");
        sb.append("<Brand>" + escapeXml(brandId) + "</Brand>");
        sb.append("<Locale>" + locale.toString() + "</Locale>");
        sb.append("<MarketingConsent>" + marketingConsent + "</MarketingConsent>");

        if(!TextUtils.isEmpty(tagCode)) {
            sb.append("<TagCode>" + escapeXml(tagCode) + "</TagCode>");
        }

        if(!TextUtils.isEmpty(email)) {
            sb.append("<EmailAddress>" + escapeXml(email) + "</EmailAddress>");
        }

        if(!TextUtils.isEmpty(phone)) {
            sb.append("<PhoneNumber>" + escapeXml(phone) + "</PhoneNumber>");
        }

        if(!TextUtils.isEmpty(authCode)) {
            sb.append("<AuthorisationCode>" + escapeXml(authCode) + "</AuthorisationCode>");
        }

        if(!TextUtils.isEmpty(password)) {
            sb.append("<Password>" + escapeXml(password) + "</Password>");
        }

        if(!TextUtils.isEmpty(agentID)) {
            sb.append("<AgentID>" + escapeXml(agentID) + "</AgentID>");
        }

        if(!TextUtils.isEmpty(invoiceNo)) {
            sb.append("<InvoiceNumber>" + escapeXml(invoiceNo) + "</InvoiceNumber>");
        }

        if(!TextUtils.isEmpty(imei)) {
            sb.append("<Imei>" + escapeXml(imei) + "</Imei>");
        }

        if(!TextUtils.isEmpty(serial)) {
            sb.append("<Serial>" + escapeXml(serial) + "</Serial>");

        }

        if(!TextUtils.isEmpty(macAddress)) {
            sb.append("<MacAddress>" + escapeXml(macAddress) + "</MacAddress>");
        }

        if(!TextUtils.isEmpty(name)) {
            sb.append("<DeviceName>" + escapeXml(name) + "</DeviceName>");
        }

        if(!TextUtils.isEmpty(manufacturer)) {
            sb.append("<Manufacturer>" + escapeXml(manufacturer) + "</Manufacturer>");
        }

        if(!TextUtils.isEmpty(model)) {
            sb.append("<Model>" + escapeXml(model) + "</Model>");
        }

        if(!TextUtils.isEmpty(os)) {
            sb.append("<OsVersion>" + escapeXml(os) + "</OsVersion>");
        }

        if(!TextUtils.isEmpty(storage)) {
            sb.append("<Storage>" + escapeXml(storage) + "</Storage>");
        }

        if(!TextUtils.isEmpty(networkOperator)) {
            sb.append("<NetworkOperator>" + escapeXml(networkOperator) + "</NetworkOperator>");
        }

        if(!TextUtils.isEmpty(networkOperatorType)) {
            sb.append("<NetworkOperatorType>" + escapeXml(networkOperatorType) + "</NetworkOperatorType>");
        }

        sb.append("</Registration>");

		return sb.toString();
	}

    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

}
