/*
 * Holds shared key strings, broadcast action names, numeric identifiers and display texts for
 * other code. Every member except FILE_NAME is a static final primitive or String set from a
 * literal, so it is a compile-time constant copied into the classes that use it, and changing one
 * means recompiling them.
 */
package com.fenvilix.common.state;

@SuppressWarnings("ucd")
public class Constants {
	/*
	 * Settings
	 */
	public static final String SAFE_LIST = "safe_list";

	public static final String DIAL_NUMBER = "800-555-0199";
	/**
	 * Both refresh intervals are int values of 60, while the two timeouts below are long; the unit
	 * of each is set by the code that reads it.
	 */
	public static final int SERVICE_REFRESH_INTERVAL = 60;
	public static final long TIMEOUT_REFRESH = 30000;
	public static final long TIMEOUT_TOUCH_REFRESH = 5000;
	public static final int UI_REFRESH_INTERVAL = 60;
	public static final int AUDIO_MIC_RESULT_DISPLAY_SECONDS = 4000;
	public static final int VIBRATION_MILLI_SECONDS = 2000; // 2 secs
	public static final String GPS = "GPS";

	// Temporary data
	public static final String TEMP_DATA = "tempData";
	/**
	 * Holds the same text as the email constant further down, so both name one key and can't be
	 * told apart within the same store.
	 */
	public static final String TEMP_DATA_STRING1 = "email";
	public static final String TEMP_DATA_STRING2 = "alertphone";
	public static final String TEMP_DATA_STRING3 = "planid";
	public static final String TEMP_DATA_CHK_1 = "check1";
	public static final String TEMP_DATA_CHK_2 = "check2";
	public static final String SETTING_TEMP = "tempsettings";

	// callPatternLock
	public static final String CallPatternLock = "callPatternLock";

	/**
	 * Key strings are case-sensitive and mixed here, with Autolock and CallCentre starting in
	 * upper case; changing the case would point to a different stored entry.
	 */
	public static final String Autolock = "Autolock";
	public static final String RoamingLock = "roamingLock";
	public static final String Numcalls = "numCalls";
	public static final String OfflineLock = "offlineLock";
	public static final String SimLock = "simLock";
	public static final String CountryLock = "countryLock";
	public static final String CallCentre = "CallCentre";

	// server info
	public static final String ServerNo = "ServerNo";
	public static final String CountryCode = "countryCode";
	public static final String UpsellCardType = "UpsellCardType";

	public static final String OutsideCalls = "outsideCalls";
	public static final String InternationalPrefixList = "internationalPrefixList";
	public static final String FinalPrefixList = "finalPrefixList";
	public static final String Interval = "interval";
	public static final String SafeCountries = "SafeCountries";
	public static final String SafeCountries_Checks = "SafeCountries_Checks";

	/**
	 * Differs from the planid text of TEMP_DATA_STRING3 only in case, so the two are different
	 * keys.
	 */
	public static final String planID = "planID";
	public static final String Pin = "pin";
	/**
	 * Unlike the short keys around it, this key is a dotted name, and it is matched as an exact
	 * string.
	 */
	public static final String emailvalidated = "com.yougetitback.androidapplication.emailvalidated";

	/**
	 * The key text is enabled, not the constant's name, so lookups go through that word.
	 */
	public static final String NotificationIcon = "enabled";
	// URLs
	public static final String RestoreURL = "restoreUrl";
	/**
	 * Like RestoreURL above, these values are key names ending in Url, not web addresses.
	 */
	public static final String FindURL = "findUrl";
	public static final String BackupURL = "backupUrl";
	public static final String MessageURL = "messageUrl";
	public static final String ServerURL = "serverUrl";
	public static final String PingURL = "pingUrl";
	public static final String URLPassword = "urlPassword";

	public static final String ExtBackupURL = "extBackupUrl";

	// Security - Primary phone email etc
	public static final String email = "email";
	public static final String addressHome = "addressHome";
	public static final String AlternatePhone = "alternatePhone";
	public static final String AlternateEmail = "alternateEmail";
	public static final String ShippingAddress = "shippingAddress";
	public static final String key = "4partkey";

	// Broadcasts
	public static final String ACTION_ACTIVATION_SUCCESS = "com.yougetitback.androidapplication.activationsuccess";
	/**
	 * Broadcast actions match only on the exact string, so senders and receivers must both use
	 * these constants; each outcome has one success action and one fail action.
	 */
	public static final String ACTION_ACTIVATION_FAIL = "com.yougetitback.androidapplication.activationfail";
	public static final String ACTION_REGISTRATION_SUCCESS = "com.yougetitback.androidapplication.registrationsuccess";
	public static final String ACTION_REGISTRATION_FAIL = "com.yougetitback.androidapplication.registrationfail";
	public static final String ACTION_UPDATE_SETTINGS_SUCCESS = "com.yougetitback.androidapplication.setting.updatesuccess";
	public static final String ACTION_UPDATE_SETTINGS_FAIL = "com.yougetitback.androidapplication.setting.updatefail";

	/*
	 * Preferences and skin
	 */
	public static final String PREFS_NAME = "SuperheroPrefsFile";
	/**
	 * SKIN_KEY and SKIN_PREF_NAM share the text skin. PREFS_NAME above equals the default file
	 * name in SettingItem and differs from CommandTimestamps.PREFS_NAME, which names a separate
	 * file.
	 */
	public static final String SKIN_KEY = "skin";
	public static final String SKIN_PREF_NAM = "skin";
	public static final String SKIN_DEFAULT_VALUE = "com.androidapplication.geeksquad.gsa.one";
	// Activity return code
	public static final int ACTIVITY_FINISH_RESULT = 563;

	/*
	 * Networking
	 */
	// Test URL
	public static final String PING_URL = "http://www.google.com";

	/*
	 * 
	 * Reports and emailing
	 */
	public static final int FEEDBACK_INTENT_SUCCESS = 1;
	/**
	 * Only a line feed, not the platform line separator.
	 */
	public static final String NEW_LINE = "\n";
	public static final String APPLICATION_NAME = "Hardware Tester";
	public static final String FEEDBACK_EMAIL_TO = "feedback@support.example";

	/*
	 * Identifiers of raw text entries.
	 */
	public static final int RAW_TEXT_TC = 0;
	/**
	 * The raw text identifiers here and the help labels below run from 0 to 19 with no gaps, so a
	 * new entry would take 20 to stay distinct.
	 */
	public static final int RAW_TEXT_DISCLAIMER = 1;
	public static final int RAW_TEXT_FEEDBACK = 2;

	/*
	 * Labels
	 */
	public static final int RAW_TEXT_HELP_BATTERY = 3;
	public static final int RAW_TEXT_HELP_TOUCH = 4;
	public static final int RAW_TEXT_HELP_SPEAKER = 5;
	public static final int RAW_TEXT_HELP_MIC = 6;
	public static final int RAW_TEXT_HELP_HEADSET = 7;
	public static final int RAW_TEXT_HELP_HEADSET_MIC = 8;
	public static final int RAW_TEXT_HELP_BLUETOOTH = 9;
	public static final int RAW_TEXT_HELP_WIFI = 10;
	public static final int RAW_TEXT_HELP_GPS = 11;
	public static final int RAW_TEXT_HELP_CAMERA = 12;
	public static final int RAW_TEXT_HELP_FLASH = 13;
	public static final int RAW_TEXT_HELP_VIBRATION = 14;
	public static final int RAW_TEXT_HELP_ACCELEROMETER = 15;
	public static final int RAW_TEXT_HELP_MAGNETIC = 16;
	public static final int RAW_TEXT_HELP_PROXIMITY = 17;
	public static final int RAW_TEXT_HELP_GYROSCOPE = 18;
	public static final int RAW_TEXT_HELP_PHONE = 19;

	/*
	 * A numeric value that can be used as a key.
	 */
	public static final int HARDWARE_TELEPHONY = 0;
	/**
	 * The hardware identifiers also run from 0 to 19 with no gaps, but they form a numbering
	 * separate from the raw text ids: 3 is HARDWARE_GPS here but RAW_TEXT_HELP_BATTERY above, and
	 * battery is 15 here, so ids from one set can't stand in for the other.
	 */
	public static final int HARDWARE_BLUETOOTH = 1;
	public static final int HARDWARE_WIFI = 2;
	public static final int HARDWARE_GPS = 3;
	public static final int HARDWARE_CAMERA = 4;
	public static final int HARDWARE_CAMERA_FRONT = 5;
	public static final int HARDWARE_CAMERA_FLASH = 6;
	public static final int HARDWARE_CAMERA_AUTOFOCUS = 7;
	public static final int HARDWARE_TOUCHSCREEN = 8;
	public static final int HARDWARE_TOUCHSCREEN_MULTITOUCH = 9;
	public static final int HARDWARE_MICROPHONE = 10;
	public static final int HARDWARE_SENSOR_ACCELEROMETER = 11;
	public static final int HARDWARE_SENSOR_PROXIMITY = 12;
	public static final int HARDWARE_SENSOR_MAGNETOMETER = 13;
	public static final int HARDWARE_SENSOR_GYROSCOPE = 14;
	public static final int HARDWARE_BATTERY = 15;
	public static final int HARDWARE_SPEAKER = 16;
	public static final int HARDWARE_HEADSET = 17;
	public static final int HARDWARE_HEADSET_MIC = 18;
	public static final int HARDWARE_VIBRATION = 19;

	/*
	 * Tokens for summary display.
	 */
	public static final String WORKING = "WORKING";
	/**
	 * WORKING is a substring of NOT WORKING, so telling the two apart needs an exact comparison
	 * rather than a contains test.
	 */
	public static final String NOT_WORKING = "NOT WORKING";
	public static final String TELEPHONY = "TELEPHONY";
	public static final String BLUETOOTH = "BLUETOOTH";
	public static final String WIFI = "WIFI";
	/**
	 * The text is "CAMERA"; summaries using it print CAMERA.
	 */
	public static final String CAMERA = "CAMERA";
	/**
	 * Display texts may contain spaces that the constant names lack, as in TOUCH SCREEN and MULTI
	 * TOUCH SCREEN.
	 */
	public static final String TOUCHSCREEN = "TOUCH SCREEN";
	public static final String TOUCHSCREEN_MULTITOUCH = "MULTI TOUCH SCREEN";
	public static final String MICROPHONE = "MICROPHONE";
	public static final String SENSOR_ACCELEROMETER = "ACCELEROMETER SENSOR";
	public static final String SENSOR_PROXIMITY = "PROXIMITY SENSOR";
	public static final String SENSOR_MAGNETOMETER = "MAGNETIC FIELD SENSOR";
	public static final String SENSOR_GYROSCOPE = "GYROSCOPE SENSOR";
	public static final String BATTERY = "BATTERY";
	/**
	 * DEVICE_PHONE prints as PHONE, and TELEPHONY above is a separate token.
	 */
	public static final String DEVICE_PHONE = "PHONE";

	/*
	 * Fallback texts for missing data
	 */
	public static final String USB_POWER = "USB";
	/**
	 * USB and AC are power source labels, listed in this group beside the no-data texts.
	 */
	public static final String AC_POWER = "AC";
	public static final String MOBILE = "MOBILE";
	public static final String CAMERA_FRONT = "FRONT CAMERA";
	public static final String CAMERA_FLASH = "CAMERA FLASH";
	public static final String CAMERA_AUTOFOCUS = "CAMERA AUTOFOCUS";
	public static final String NO_SENSOR_NAME = "No sensor name";
	public static final String NO_SENSOR_VENDOR = "No sensor vendor name";
	public static final String NO_DISPLAY_DENSITY = "No Density information";
	public static final String NO_WIFI_MACADDRESS_FOUND = "No Wi-Fi MACAddress";
	public static final String NO_WIFI_IPADDRESS_FOUND = "No Wi-Fi IPAddress";
	public static final String NO_WIFI_SSID_FOUND = "No Wi-Fi SSID";
	public static final String NO_BLUETOOTH_NAME = "No BlueTooth name";
	public static final String NO_BLUETOOTH_ADDRESS = "No BlueTooth address";
	public static final String NO_OPERATOR_FOUND = "No Operator name";
	public static final String NO_GPS_DATA_FOUND = "No GPS data";
	public static final String NO_RAM_INFORMATION = "No RAM information";

	/**
	 * A file name only, with no directory; where the picture goes depends on the code that uses
	 * it.
	 */
	public static final String PICTURE_FILE_NAME = "testimage_gs.jpg";

	/**
	 * The only non-final member: any code can reassign it, and because it is static the new name
	 * is seen everywhere in the process; unlike the final constants, it is also not copied into
	 * callers at compile time.
	 */
	public static String FILE_NAME = "sample.mp3";
}
