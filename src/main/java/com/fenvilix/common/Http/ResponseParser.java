/*
 * Extracts string values from XML server responses by walking a path of element names. Each public
 * accessor passes a fixed path to getValueInXML, or to getErrorValueInXML for the two error
 * formats. Those helpers parse the whole string with a DOM DocumentBuilder, find the first element
 * named by the path's head and descend child by child. They then return the target's trimmed text,
 * comma-joined child texts or an attribute value. getValuesInXML gathers every matching sibling
 * instead of the first, and parserSettingXML repeats single lookups to fill a SettingItems; no
 * state is shared, and every failure is logged and yields an empty string or empty list.
 */
package com.fenvilix.common.Http;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResponseParser {
	/**
	 * Example: for <CreateDeviceResponse><Registered>true</Registered></CreateDeviceResponse> the
	 * path has no middle levels, so the target is matched among the root's children and its single
	 * text child gives "true"; any other shape gives "".
	 */
	public static String getTagRegistered(String response) {
		return getValueInXML(response, false, "CreateDeviceResponse", "Registered");
	}

    /**
     * @param paths String paths of XML Nodes as [root,child0_0,child0_1,...,target]
     */
    public static boolean hasPath(String response,String ...paths){
        String result = getValueInXML(response,false,paths);
        // Every miss and every parse failure returns "", so a present target whose text is empty
        // or only whitespace also counts as absent.
        return !result.equals("");
    }
	/**
	 * Will return the tagcode from the server response
	 * @param response xml response from the server
	 */
	public static String getTagcodeForCreateDevice(final String response) {
		return getValueInXML(response, false, "CreateDeviceResponse","DeviceCode");
	}
	public static String getTagcodeForCreateUpdateUser(final String response) {
		return getValueInXML(response, false, "CreateUpdateUserResponse","DeviceCode");
	}
	public static String getTagcodeForRegApp(final String response) {
		return getValueInXML(response, false, "RegistrationResponse", "TagCode");
	}
	/**
	 * Will return the apiKey from the server response
	 * @param response xml response from the server
	 */
	public static String getApiKey(final String response) {
		return getValueInXML(response, false, "CustomerDetailResponse", "ApiKey");
	}
	
	/**
	 * Will return the apiKeySecret from the server response
	 * @param response xml response from the server
	 */
	public static String getApiKeySecret(final String response) {
		return getValueInXML(response, false, "CustomerDetailResponse", "ApiKeySecret");
	}
	/**
	 * Check if there is an error returned from the server
	 * @param response xml response from the server
	 * @return true if there is an error and false otherwise
	 */
	public static boolean isErrorResponse(final String response) {
		//errorMessage
		String value = getErrorValueInXML(response, false, "errorMessage");
		// Two error formats are recognised: a lowercase errorMessage element (with errorCode and
		// errors children) and an ErrorResponse element (with ErrorNo and Message). With a
		// one-name path the helper returns the start element's own content, so any non-blank
		// errorMessage marks an error before ErrorResponse is tried.
		if (!value.equals(""))
			return true;
		return !getErrorValueInXML(response, false, "ErrorResponse").equals(
				"");
	}

	/**
	 * Read the error number from the server response
	 * @param response xml response from the server
	 * @return error number returned by the server
	 */
	public static String getErrorNo(final String response) {
		//errorMessage
		String value = getErrorValueInXML(response, false, "errorMessage");
		// The format test is repeated so the number is read from whichever format is present;
		// errorMessage wins when both appear.
		if (!value.equals(""))
			return getErrorValueInXML(response,false,"errorMessage","errorCode");
		return getErrorValueInXML(response, false, "ErrorResponse","ErrorNo");
	}

	/**
	 * Reads the response 
	 * @param response returned from the server
	 * @return returns the error message or otherwise an empty string 
	 */
	public static String getErrorMessage(final String response) {
		//errorMessage
		String value = getErrorValueInXML(response, false, "errorMessage");
		// Same format choice as getErrorNo, reading errors or Message respectively.
		if (!value.equals(""))
			return getErrorValueInXML(response,false,"errorMessage","errors");
		return getErrorValueInXML(response, false, "ErrorResponse","Message");
	}

	/**
	 * The start name DeviceId may sit anywhere in the document, because the first element with
	 * that name is used.
	 */
	public static String getTagcodeForInstall(final String response) {
		return getValueInXML(response, false, "DeviceId", "TagCode");
	}

	/**
	 * Path rules: path[0] names the start element, the middle names are descended in order, and
	 * the last name is the target element or, when hasAttributes is true, an attribute of the
	 * element named second to last.
	 */
	public static String getValueInXML(final String xml, boolean hasAttributes,
			String... path) {
		// Null or empty input is never parsed and returns "" at once.
		if ((xml != null) && (xml.length() > 0)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The string is turned into bytes with the platform default charset before
				// parsing.
				Document doc = db.parse(new ByteArrayInputStream(xml
						.getBytes()));
				// Only path[0] is capitalized and matched case-sensitively by
				// getElementsByTagName, which searches the whole document and takes the first hit;
				// deeper names are compared ignoring case. So "components" finds <Components> but
				// not <components>.
				if ((doc != null)
						&& (doc.getElementsByTagName(capitalize(path[0])) != null))
					if ((doc.getElementsByTagName(capitalize(path[0]))
							.item(0) != null)
							&& (doc.getElementsByTagName(
									capitalize(path[0])).item(0)
									.getChildNodes() != null)) {
						NodeList children = doc
								.getElementsByTagName(capitalize(path[0])).item(0)
								.getChildNodes();
						NamedNodeMap map = null;

						// Descends one level per middle name by replacing children with the
						// matched child's children and stopping at the first match. If a level
						// lacks that name, children stays as it was and the next name is sought at
						// the same level, so a missing level is skipped rather than failing.
						for (int j = 1; j < path.length - 1; j++)
							for (int i = 0; i < children.getLength(); i++) {
								Node child = children.item(i);
								if (!child.getNodeName().equalsIgnoreCase(
										path[j]))
									continue;

								if (hasAttributes == false) {
									children = child.getChildNodes();
									hasAttributes = false;
								} else {
									children = child.getChildNodes();
									// Only the element at the second-to-last position supplies
									// attributes; e.g. path (Components, Antitheft, settings,
									// autolock, interval) takes the map from autolock at j = 3 and
									// then looks up interval in it.
									if (j == path.length - 2) {
										map = child.getAttributes();
									}
									hasAttributes = true;
								}
								break;
							}
						if (path.length > 1) {
							String val = path[(path.length - 1)];
							if (!hasAttributes) {
								for (int i = 0; i < children.getLength(); i++) {
									Node child = children.item(i);
									if (child.getNodeName()
											.equalsIgnoreCase(val)) {
										// Node type 1 is ELEMENT_NODE. A target holding several
										// nodes or a leading child element is flattened by
										// joinNodeValues, e.g. <Ids><Id>a</Id><Id>b</Id></Ids>
										// gives "a,b,"; a plain text target returns its trimmed
										// text.
										if ((child.hasChildNodes())
												&& ((child.getChildNodes()
														.getLength() > 1) || (child
														.getFirstChild()
														.getNodeType() == 1))) {
											return joinNodeValues(
													child.getChildNodes())
													.trim();
										}
										// An empty target has no first child, so this throws, and
										// the catch-all below turns that into a log line and a ""
										// result.
										return child.getFirstChild()
												.getNodeValue().trim();
									}
								}
							} else if (map != null) {
								for (int i = 0; i < map.getLength(); i++) {
									if (map.item(i).getNodeName()
											.equalsIgnoreCase(val)) {
										return map.item(i).getNodeValue()
												.trim();
									}
								}
							}
						} else {
							// With a single name the start element's own content is returned:
							// comma-joined when it has more than one child node, otherwise taken
							// from its only child, where a nested child yields its own first
							// child's value untrimmed.
							if (children.getLength() > 1) {
								return joinNodeValues(children).trim();
							}
							if (children.item(0).hasChildNodes()) {
								return children.item(0).getFirstChild()
										.getNodeValue();
							}
							return children.item(0).getNodeValue().trim();
						}
					}
			} catch (ParserConfigurationException e) {
				Log.e("ResponseParser",
						"ParserConfigurationException-->" + e.getMessage());

			} catch (SAXException e) {
				Log.e("ResponseParser", "SAXException-->" + e.getMessage());

			} catch (IOException e) {
				Log.e("ResponseParser", "IOException-->" + e.getMessage());

			} catch (Exception e) {
				Log.e("ResponseParser", "Exception-->" + e.getMessage());
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Same walk as getValueInXML, with differences that matter to callers: path[0] is not
	 * capitalized, a missing start element throws and ends in "" through the catch, a target
	 * without text returns "" explicitly, and failures are logged at debug level.
	 */
	public static String getErrorValueInXML(final String xml,
			boolean hasAttributes, final String... path) {
		if ((xml != null) && (xml.length() > 0)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();

				Document doc = db
						.parse(new ByteArrayInputStream(xml.getBytes()));
				NodeList children = doc.getElementsByTagName(path[0]).item(0)
						.getChildNodes();
				NamedNodeMap map = null;
				for (int j = 1; j < path.length - 1; j++)
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if (!child.getNodeName().equalsIgnoreCase(path[j]))
							continue;

						if (hasAttributes == false) {
							children = child.getChildNodes();
							hasAttributes = false;
						} else {
							// Here the attribute map is replaced at every matched middle level, so
							// the last matched element supplies it.
							map = child.getAttributes();
							hasAttributes = true;
						}
						break;
					}
				if (path.length > 1) {
					String val = path[(path.length - 1)];
					if (!hasAttributes) {
						for (int i = 0; i < children.getLength(); i++) {
							Node child = children.item(i);
							if (child.getNodeName().equalsIgnoreCase(val)) {
								if ((child.hasChildNodes())
										&& ((child.getChildNodes().getLength() > 1) || (child
												.getFirstChild().getNodeType() == 1))) {
									return joinNodeValues(child.getChildNodes())
											.trim();
								}
								return (child.getFirstChild() != null && child
										.getFirstChild().getNodeValue() != null) ? child
										.getFirstChild().getNodeValue().trim()
										: "";
							}

						}
					} else {
						for (int i = 0; i < map.getLength(); i++) {
							if (!map.item(i).getNodeName()
									.equalsIgnoreCase(val))
								continue;
							return map.item(i).getNodeValue().trim();
						}
					}
				} else {
					if (children.getLength() > 1) {
						return joinNodeValues(children).trim();
					}
					if (children.item(0).hasChildNodes()) {
						return children.item(0).getFirstChild().getNodeValue();
					}
					return children.item(0).getNodeValue().trim();
				}
			} catch (ParserConfigurationException e) {
				Log.d("ResponseParser",
						"ParserConfigurationException-->" + e.getMessage());
			} catch (SAXException e) {
				Log.d("ResponseParser", "SAXException-->" + e.getMessage());
			} catch (IOException e) {
				Log.d("ResponseParser", "IOException-->" + e.getMessage());
			} catch (Exception e) {
				Log.d("ResponseParser", "Exception-->" + e.getMessage());
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Returns every child of the last reached level whose name matches the target, in document
	 * order, where getValueInXML stops at the first. A one-name path returns an empty list, and
	 * path[0] is matched exactly without capitalizing.
	 */
	public static ArrayList<String> getValuesInXML(final String xml,
			String... path) {
		ArrayList<String> results = new ArrayList<String>();
		if ((xml != null) && (xml.length() > 0)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();

				Document doc = db
						.parse(new ByteArrayInputStream(xml.getBytes()));

				NodeList children = doc.getElementsByTagName(path[0]).item(0)
						.getChildNodes();

				for (int j = 1; j < path.length - 1; j++)
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if (!child.getNodeName().equalsIgnoreCase(path[j])) {
							continue;
						}
						children = child.getChildNodes();
						break;
					}

				String val;
				if (path.length > 1) {
					val = path[(path.length - 1)];
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						// Only simple text elements are collected; targets with several child
						// nodes or a child element are skipped rather than joined.
						if (child.getNodeName().equalsIgnoreCase(val)
								&& ((!child.hasChildNodes()) || ((child
										.getChildNodes().getLength() <= 1) && (child
										.getFirstChild().getNodeType() != 1))))
							results.add(child.getFirstChild().getNodeValue()
									.trim());
					}
				}
			} catch (ParserConfigurationException e) {
				Log.e("ResponseParser",
						"ParserConfigurationException-->" + e.getMessage());
			} catch (SAXException e) {
				Log.e("ResponseParser", "SAXException-->" + e.getMessage());
			} catch (IOException e) {
				Log.e("ResponseParser", "IOException-->" + e.getMessage());
			} catch (Exception e) {
				Log.e("ResponseParser", "Exception-->" + e.getMessage());
			}
		}
		// Values added before an exception stay in the list, since it is returned after the catch
		// blocks.
		return results;
	}

	/**
	 * Joins the non-empty first-child values of the given nodes, each followed by a comma.
	 */
	private static String joinNodeValues(NodeList children) {
		// Reads one level only: each node contributes the value of its first child, so whitespace
		// text nodes (no children) and nodes whose first child is an element (null value) add
		// nothing. Every value is followed by a comma, e.g. a and b give "a,b,", and the callers'
		// trim keeps that comma.
		if (children != null) {
			String result = "";
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child != null && child.hasChildNodes()) {
					String value = child.getFirstChild().getNodeValue();
					if(value!=null && value.length()>0)
					result += value + ",";
				}
			}
			return result;
		}
		return "";
	}

	/**
	 * Upper-cases the first character of the given string.
	 */
	private static String capitalize(String val) {
		// An empty string throws StringIndexOutOfBoundsException, which getValueInXML's catch-all
		// turns into "".
		return val.substring(0, 1).toUpperCase() + val.substring(1);
	}
	

	/**
	 * Every field is a separate getValueInXML call, so the response is parsed once per setting, 31
	 * times in all. A missing node stores "", which the SettingItems getters replace with their
	 * defaults.
	 */
	@SuppressLint("NewApi")
	public static SettingItems parserSettingXML(String result) {
		SettingItems items = new SettingItems();
		
		String sServerNo = getValueInXML(result, false, "ConfigResponse",
				"Settings", "serverNo");
		items.setServerNo(sServerNo);
		String sServerURL = getValueInXML(result, false, "ConfigResponse",
				"Settings", "serverUrl");
		items.setServerURL(sServerURL);
		String sBackupURL = getValueInXML(result, false, "ConfigResponse",
				"Settings", "backupUrl");
		items.setBackupURL(sBackupURL);
		String sMessageURL = getValueInXML(result, false,
				"ConfigResponse", "Settings", "messageUrl");
		items.setMessageURL(sMessageURL);
		String sFindURL = getValueInXML(result, false, "ConfigResponse",
				"Settings", "findUrl");
		items.setFindURL(sFindURL);
		String sExtBackupURL = getValueInXML(result, false,"ConfigResponse",
				"Settings", "extBackupUrl");
		items.setExtBackupURL(sExtBackupURL);
		String sRestoreURL = getValueInXML(result, false, "ConfigResponse",
				"Settings", "restoreUrl");
		items.setRestoreURL(sRestoreURL);
		String sPingURL = getValueInXML(result, false, "ConfigResponse",
				"Settings", "PingURL");
		items.setPingURL(sPingURL);
		
		String sUpsellCardType = getValueInXML(result, false,"ConfigResponse",
													"Settings", "UpsellCardType");
		items.setUpsellCardType(sUpsellCardType);

		
		String sCallCentre = getValueInXML(result, false, "ConfigResponse",
				"Settings", "callCentreNumber");
		items.setCallCentre(sCallCentre);
	
		String sCountryCode = getValueInXML(result, false,
				"ConfigResponse", "Settings", "countryCode");
		items.setCountryCode(sCountryCode);
		
		String sAlterPass = getValueInXML(result, false, "ConfigResponse",
				"Settings", "urlPassword");
		items.setURLPassword(sAlterPass);
		String sAlterEmail = getValueInXML(result, false, "ConfigResponse",
				"Settings", "alternateEmail");
		items.setAlternateEmail(sAlterEmail);
		String sAltPhone = getValueInXML(result, false, "ConfigResponse",
				"Settings", "alternatePhone");
		items.setAlternatePhone(sAltPhone);

		String sshippingAddress = getValueInXML(result, false,
				"ConfigResponse", "Settings", "shippingAddress");
		items.setShippingAddress(sshippingAddress);

		String antiTheftSettings = getValueInXML(result, false,  "ConfigResponse",
				"Components", "Antitheft", "settings", "roamingLock");
		items.setRoamingLock(antiTheftSettings);
		// The start name is found anywhere in the document, so a path may begin at Components and
		// still reach the first Components element.
		antiTheftSettings = getValueInXML(result, false, "Components",
				"Antitheft", "settings", "callPatternLock");
		items.setCallPatternLock(antiTheftSettings);

		// Custom Parsing to get numcalls and outsidecalls attributes of
		// callPatternlock node
		String rawNumCalls = getValueInXML(result, true, "Components",
				"Antitheft", "settings", "callPatternLock", "numCalls");
		// Attribute mode example: for <callPatternLock numCalls="3">on</callPatternLock> the map
		// is taken from callPatternLock at j = 4 and numCalls gives "3"; the element's own text
		// comes from the earlier non-attribute call.
		Log.d("ResponseParser", "CallPatternLock numCalls: " + rawNumCalls);
		items.setCallPatternLock_Numcalls(rawNumCalls);
		String rawoutsideCalls = getValueInXML(result, true,
				"Components", "Antitheft", "settings", "callPatternLock",
				"outsideCalls");
		Log.d("ResponseParser", "CallPatternLock outsideCalls: "
				+ rawoutsideCalls);
		items.setCallPatternLock_OutsideCalls(rawoutsideCalls);
		// End NumCalls and outsideCalls custom Parsing

		antiTheftSettings = getValueInXML(result, false, "ConfigResponse",
				"Components", "Antitheft", "settings", "simLock");
		items.setSimLock(antiTheftSettings);

		antiTheftSettings = getValueInXML(result, false, "ConfigResponse",
				"Components", "Antitheft", "settings", "countryLock");
		items.setCountryLock(antiTheftSettings);
		antiTheftSettings = getValueInXML(result, false, "Components",
				"Antitheft", "settings", "offlineLock");
		items.setOfflineLock(antiTheftSettings);
		antiTheftSettings = getValueInXML(result, false, "Components",
				"Antitheft", "settings", "autolock");
		items.setAutolock(antiTheftSettings);

		String intervalValue = getValueInXML(result, true, "Components",
				"Antitheft", "settings", "autolock", "interval");
		Log.d("ResponseParser", "Autolock Interval: " + intervalValue);
		items.setAutolock_Interval(intervalValue);

		// Custom Parsing to get prefix(Country Prefix)
		String countryPrefixValue = getValueInXML(result, false, "Components",
				"Antitheft", "settings", "CountryPrefix");
		Log.d("ResponseParser", "countryPrefix: " + countryPrefixValue);
		items.setPrefix(countryPrefixValue);
		// End Prefix custom Parsing

		// Custom parsing to get Int. Prefix
		antiTheftSettings = getValueInXML(result, false, "Components",
				"Antitheft", "settings", "IntPrefix");
		items.setInternationalPrefix(antiTheftSettings);
		// End Custom parsing to get Int.prefix

		// General Settings
		antiTheftSettings = getValueInXML(result, false, "ConfigResponse",
				"Components", "General", "settings", "pin");
		items.setPin(antiTheftSettings);

		// State Settings
		antiTheftSettings = getValueInXML(result, false, "ConfigResponse",
				"Components", "State", "SafeZoneMonitoringState");
		items.setSafeZoneMonitoring(antiTheftSettings);
		

		// sampleRate is read from the SafeZoneMonitoringState element's attributes, while the call
		// above reads its text.
		antiTheftSettings = getValueInXML(result, true, "ConfigResponse",
				"Components", "State", "SafeZoneMonitoringState",
				"sampleRate");
		items.setSafeZoneMonitoring_sampleRate(antiTheftSettings);
		antiTheftSettings = getValueInXML(result, false, "ConfigResponse",
				"ConfigResponse", "Components", "State", "TrackState");
		items.setTracking(antiTheftSettings);
		antiTheftSettings = getValueInXML(result, true, "ConfigResponse",
				"Components", "State", "TrackState", "sampleRate");
		items.setTracking_sampleRate(antiTheftSettings);
		return items;
	}
}
