/*
 * Builds the XML body for device configuration from whichever settings have been set. Each field
 * stays null until its setter is called, and getXml leaves out the element for any null field, so
 * callers send only what they changed. The Settings block is always written, even when it is
 * empty. The Communication block is written only when transactional or marketing is set.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import android.text.TextUtils;

public class DeviceConfig {
	
	private static final String separator = "";
	
	/**
	 * Boxed types let null mean "not set", which is how getXml decides what to leave out.
	 */
	String pin, internationalLock;
	Boolean roamingLock, simLock, offlineLock, autoLock, location, transactional, marketing;
	Integer interval;

    /**
	 * @param pin the pin to set
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}
    
    /**
     * @param roamingLock the roamingLock to set
     */
    public void setRoamingLock(boolean roamingLock) {
        this.roamingLock = roamingLock;
    }
    
    /**
     * @param simLock the simLock to set
     */
    public void setSimLock(Boolean simLock) {
        // Takes a Boolean, unlike most setters, so passing null clears the lock and drops its
        // element again.
        this.simLock = simLock;
    }
    
    /**
     * @param offlineLock the offlineLock to set
     */
    public void setOfflineLock(boolean offlineLock) {
        this.offlineLock = offlineLock;
    }
    
    /**
     * @param autoLock the autoLock to set
     * @param interval the interval to set
     */
    public void setAutoLock(boolean autoLock, int interval) {
        // Interval is stored only here, together with the flag, because getXml writes it only as
        // the Autolock attribute.
        this.autoLock = autoLock;
        this.interval = interval;
    }
    
    /**
     * @param internationalLock the internationalLock to set
     */
    public void setInternationalLock(String internationalLock) {
        this.internationalLock = internationalLock;
    }
    
    /**
     * @param location the location to set
     */
    public void setLocation(Boolean location) {
        this.location = location;
    }

    /**
     * @param transactional the transactional to set
     */
    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

    /**
     * @param marketing the marketing to set
     */
    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }

    public String getXml() {
		StringBuilder sb = new StringBuilder();

		sb.append("<Config>");
 		sb.append("<Settings>");
 		
 		if(!TextUtils.isEmpty(pin)) {
 			sb.append("<Pin>" + escapeXml(pin) + "</Pin>");
 		}
 		
 		if(roamingLock != null) {
 			// A false value is written as "off"; the other flag elements below use the same rule.
 			sb.append("<RoamingLock>" + (roamingLock?"":"off") + "</RoamingLock>");
 		}
 		
 		if(simLock != null) {
 			sb.append("<SimLock>" + (simLock?"":"off") + "</SimLock>");
 		}
 		
 		if(offlineLock != null) {
 			sb.append("<OfflineLock>" + (offlineLock?"":"off") + "</OfflineLock>");
 		}
 		
 		if(autoLock != null) {
 			// Interval is not escaped because it is an int, so it cannot contain XML markup.
 			sb.append("<Autolock Interval = \"" + interval + "\">" + (autoLock?"":"off") + "</Autolock>");
 		}
        
 		if(internationalLock != null) {
	 		sb.append("<CountryPrefix>");
	 		String[] countryCodes = internationalLock.split(separator);
	 		// Each piece left after the split becomes its own escaped Prefix element inside
	 		// CountryPrefix.
	 		for(String countryCode : countryCodes) {
	 			sb.append("<Prefix>" + escapeXml(countryCode) + "</Prefix>");
	 		}
	 		sb.append("</CountryPrefix>");
 		}

		if(location != null) {
 			sb.append("<Location>" + (location?"":"off") + "</Location>");
 		}

        sb.append("</Settings>"); 			
		
		// Setting either flag alone still writes the full Communication/Settings wrapper, holding
		// only that flag's element.
		if(transactional != null || marketing != null) {
			 sb.append("<Communication>");
			 sb.append("<Settings>");
			 if(transactional != null) {
				 sb.append("<Transactional>" + (transactional?"":"off") + "</Transactional>");
			 }
		     if(marketing != null) {
		    	 sb.append("<Marketing>" + (marketing?"":"off") + "</Marketing>");
		     }
		     sb.append("</Settings>");
			 sb.append("</Communication>");
		} 
        
 		sb.append("</Config>");
 		
		return sb.toString();
	}

    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

}
