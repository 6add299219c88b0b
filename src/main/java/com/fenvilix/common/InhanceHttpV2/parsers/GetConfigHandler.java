/*
 * Turns a configuration XML document, fed through SAX, into stored settings. At each element
 * start, feature attributes set feature states through ISettings, and attributes such as rates and
 * intervals are written to preferences. characters() collects element text, and endElement saves
 * the trimmed text under a key chosen by the element name, then clears the buffer. Prefix and
 * international prefix lists build up over the whole document; endDocument combines them and
 * commits the single SharedPreferences editor. Editor writes made during parsing are therefore
 * only persisted if parsing reaches the end of the document.
 */
package com.fenvilix.common.InhanceHttpV2.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IConfigEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetConfigHandler extends DefaultHandler {

    private static final String logTag = GetConfigHandler.class.getSimpleName();

    private Context context;

    /**
     * Reads through prefs see only committed values, so the Tracking check compares against the
     * value saved by an earlier completed parse, not against edits still pending in prefsEditor.
     */
    private SharedPreferences prefs;
    /**
     * One editor shared by every callback; each put waits for the commit in endDocument.
     */
    private SharedPreferences.Editor prefsEditor;

    private ISettings settings;

    /**
     * Holds plain prefixes in document order, then gets every prefix rewritten with each
     * international prefix appended in endDocument; saved as finalPrefixList.
     */
    private Vector finalPrefixes = new Vector();
    /**
     * Raw Prefix values only, used as the input to the expansion in endDocument.
     */
    private Vector prefixes = new Vector();
    private Vector internationalPrefixes = new Vector();

    /**
     * Collects every characters() chunk of the current element, trimmed at its closing tag; it is
     * reset after every closing element so text never leaks into the next element.
     */
    private String text = ""; // A temporary variable used as a buffer.

    /**
     * The preference file and editor are opened once per handler, and the prefix vectors are never
     * cleared, so a second parse with the same instance would carry over the prefixes of the
     * first.
     */
    public GetConfigHandler(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("SuperheroPrefsFile", 0);
        prefsEditor = prefs.edit();
        settings = new SettingsAdapter(context);
    }


    private void clearText() {
        this.text = "";
    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes list) {
        // Copied into a map keyed by local name for applyFeatureState; if two attributes share a
        // local name in different namespaces, the later one wins.
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < list.getLength(); i++) {
            attributes.put(list.getLocalName(i), list.getValue(i));
        }

        // Runs for every element: names that are not config features return at once, and a feature
        // element can still match one of the branches below as well.
        applyFeatureState(localName, attributes);
        if (localName.equals("CallPatternLock")) {
            int length = list.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).compareTo("OutsideCalls") == 0) {
                        prefsEditor.putString("outsideCalls", list.getValue(i));
                    }
                    if (list.getLocalName(i).equals("Numcalls")) {
                        prefsEditor.putString("numCalls", list.getValue(i));
                    }
                }
            }
        }

        if (localName.equals("Autolock")) {
            int length = list.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("Interval")) {
                        prefsEditor.putString("interval", list.getValue(i));
                    }
                }
            }
        }

        if (localName.equals("SignalFlare")) {
            int length = list.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("lowLevel")) {
                        prefsEditor.putString("signalFlareLowLevel", list.getValue(i));
                    }
                }
            }
        }

        // The trackrate value is used as the tracking sample rate.
        if (localName.equals("Tracking")) {
            int length = list.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("sampleRate")) {
                        Log.d(logTag, "Tracking sampleRate: " + list.getValue(i));
                        // A changed rate raises IConfigEvent, but a first rate or an unchanged one
                        // does not: stored "60" and incoming "30" raises it, while stored "" and
                        // incoming "30" only saves it.
                        String old = prefs.getString("trackrate", "");

                        if (old.compareTo("") != 0) {
                            if (old.compareTo(list.getValue(i)) != 0) {
                                Hub.getInstance(context).events().raiseEvent(IConfigEvent.class);
                            }
                        }

                        prefsEditor.putString("trackrate", list.getValue(i));
                    }
                }
            }
        }

        if (localName.equals("SafeZoneMonitoring")) {
            int length = list.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("sampleRate")) {
                        prefsEditor.putString("safezonemonitoringrate", list.getValue(i));
                    }
                }
            }
        }

        // SMSLog and CallLog both write the same uploadRate key, so whichever of the two comes
        // later in the document sets the stored value.
        if (localName.equals("SMSLog")) {
            int length = list.getLength();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("uploadRate")) {
                        prefsEditor.putString("uploadRate", list.getValue(i));
                    }
                }
            }
        }

        if (localName.equals("CallLog")) {
            int length = list.getLength();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (list.getLocalName(i).equals("uploadRate")) {
                        prefsEditor.putString("uploadRate", list.getValue(i));
                    }
                }
            }
        }
    }

    /**
     * Precedence is enabled="true", then available="true", then enabled="false". For example,
     * enabled="false" with available="true" gives AVAILABLE.
     */
    private void applyFeatureState(String featureString, Map<String, String> attributes) {
        // The existence check comes before valueOf, so element names that are not features are
        // skipped instead of reaching valueOf.
        if(!ConfigFeature.exists(featureString)) return;

        ConfigFeature feature = ConfigFeature.valueOf(featureString);
        if(attributes.get("enabled") != null && attributes.get("enabled").equals("true")) {
            settings.setFeatureState(feature, ConfigFeatureState.ENABLED);
        } else if(attributes.get("available") != null && attributes.get("available").equals("true")) {
            settings.setFeatureState(feature, ConfigFeatureState.AVAILABLE);
            // A missing upsell attribute is only logged; the feature still becomes AVAILABLE and
            // its stored upsell URL is left as it was.
            String upsellUrl = attributes.get("upsell");
            if(upsellUrl == null) {
                Log.e(logTag, "Missing upsell attribute on element");
            } else {
                settings.setUpsellUrl(feature, upsellUrl);
            }
        } else if(attributes.get("enabled") != null && attributes.get("enabled").equals("false")) {
            settings.setFeatureState(feature, ConfigFeatureState.DISABLED);
        }
    }

    @Override
    public void endElement(String nsURI, String localname, String qName) {
        // This local instance serves ServerNo, ServerURL, DiagnosticsURL and Location, while the
        // Pin case goes through the field instead.
        ISettings settings = new SettingsAdapter(context);
        // Trimming drops the whitespace between tags, so text "\n  on\n" becomes "on" before the
        // comparisons below.
        text = text.trim();

        // Every branch, default included, clears the buffer, so a parent element's text holds only
        // what follows its last child's closing tag.
        switch (localname){
            case "ServerNo":
                settings.setActivationNumber(text);
                clearText();
                break;
            case "URLPassword":
                prefsEditor.putString("urlPassword", text);
                clearText();
                break;
            case "SettingsURL":
                prefsEditor.putString("settingsUrl", text);
                clearText();
                break;
            case "Autolock":
                prefsEditor.putString("autolock", text);
                clearText();
                break;
            case "SignalFlare":
                prefsEditor.putString("signalFlare", text);
                clearText();
                break;
            case "CallPatternLock":
                prefsEditor.putString("callPatternLock", text);
                clearText();
                break;
            case "CountryLock":
                prefsEditor.putString("countryLock", text);
                clearText();
                break;
            // Comparisons are exact and case-sensitive: "on" gives true, while "On" or "off" gives
            // false.
            case "Images":
                prefsEditor.putBoolean("imagesAllowed", text.equals("on"));
                clearText();
                break;
            case "RoamingLock":
                prefsEditor.putString("roamingLock", text);
                clearText();
                break;
            case "ServerURL":
                settings.setServerUrl(text);
                clearText();
                break;
            case "DiagnosticsURL":
                settings.setDiagnosticsUrl(text);
                clearText();
                break;
            case "BackupURL":
                prefsEditor.putString("backupUrl", text);
                clearText();
                break;
            case "ExtBackupURL":
                prefsEditor.putString("extBackupUrl", text);
                clearText();
                break;
            case "RestoreURL":
                prefsEditor.putString("restoreUrl", text);
                clearText();
                break;
            case "MessageURL":
                prefsEditor.putString("messageUrl", text);
                clearText();
                break;
            case "FindURL":
                prefsEditor.putString("findUrl", text);
                clearText();
                break;
            case "CountryCode":
                prefsEditor.putString("countryCode", text);
                clearText();
                break;
            // Each Prefix goes into both vectors: unchanged into finalPrefixes now, and into
            // prefixes for the expansion in endDocument.
            case "Prefix":
                prefixes.addElement(text);
                finalPrefixes.addElement(text);
                clearText();
                break;
            case "InternationalPrefix":
                internationalPrefixes.addElement(text);
                clearText();
                break;
            case "Pin":
                // The acknowledged flag is set only when the incoming PIN differs from the stored
                // one and has not already been acknowledged. The new PIN is then saved either way.
                if (!(this.settings.getPin().equals(text)) && !this.settings.getPinAcknowledged()) {
                    this.settings.setPinAcknowledged(true);
                }

                prefsEditor.putString("pin", text);
                clearText();
                break;
            case "SimLock":
                prefsEditor.putString("simLock", text);
                clearText();
                break;
            case "OfflineLock":
                prefsEditor.putString("offlineLock", text);
                clearText();
                break;
            case "CallCentre":
                prefsEditor.putString("callCentreNumber", text);
                clearText();
                break;
            case "UpsellCardType":
                prefsEditor.putString("UpsellCardType", text);
                clearText();
                break;
            case "TrackState":
                // Only the exact text "TRX" turns tracking state on.
                prefsEditor.putBoolean("trackState", text.equals("TRX"));
                clearText();
                break;
            case "CallLog":
                prefsEditor.putBoolean("callLogEnabled", text.equals("on"));
                clearText();
                break;
            case "SMSLog":
                prefsEditor.putBoolean("smsLogEnabled", text.equals("on"));
                clearText();
                break;
            case "Location":
                settings.setLocationAgreed(text.equals("on"));
                clearText();
                break;
            default:
                clearText();
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Appends, so text split across several characters() calls is kept whole.
        text = text + new String(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
    }


    /**
     * Expands each prefix with every international prefix in place of "+". With prefixes ["+44"]
     * and international prefixes ["00", "011"], finalPrefixes becomes ["+44", "0044", "01144"].
     */
    @Override
    public void endDocument() throws SAXException {
        for (int i = 0; i < this.prefixes.size(); i++) {
            String prefix = (String) this.prefixes.elementAt(i);

            for (int j = 0; j < this.internationalPrefixes.size(); j++) {
                String interPrefix = (String) this.internationalPrefixes.elementAt(j);
                String replaced = replaceChar(prefix, "+", interPrefix);
                this.finalPrefixes.addElement(replaced);
            }
        }

        // Written as comma-terminated lists, e.g. "+44,0044,01144,".
        String listFinal = convertVectorToString(this.finalPrefixes);
        String listInt = convertVectorToString(this.internationalPrefixes);

        prefsEditor.putString("finalPrefixList", listFinal);
        prefsEditor.putString("internationalPrefixList", listInt);
        // The only commit in the handler; it writes synchronously on the parsing thread.
        prefsEditor.commit();
    }

    /**
     * Joins elements, each followed by a comma: ["a", "b"] gives "a,b,", and an empty vector gives
     * "". Elements must be Strings because of the cast.
     */
    public String convertVectorToString(Vector vect) // one way to convert Vector to String
    {
        String final_string = "";
        int siz = vect.size();

        for (int i = 0; i < siz; i++) {
            String temp = (String) vect.elementAt(i);
            temp = temp + ",";
            final_string = final_string + temp;
        }

        return final_string;
    }

    /**
     * Replaces every occurrence of searchStr from left to right; if there is none, the text comes
     * back unchanged.
     */
    public String replaceChar(String text, String searchStr,
                               String replacementStr) {
        // String buffer to build the result
        StringBuffer sBuffer = new StringBuffer();

        // Search for the first occurrence
        int pos = text.indexOf(searchStr);

        // Iterate to add string
        int textIndex = 0;
        int searchStrLength = searchStr.length();
        while (pos != -1) {
            sBuffer.append(text.substring(textIndex, pos));
            sBuffer.append(replacementStr);
            // Searching resumes after the match, so inserted text is never searched again: "++1"
            // with "+" replaced by "00" gives "00001".
            textIndex = pos + searchStrLength;
            pos = text.indexOf(searchStr, textIndex);
        }

        // Append to the sBuffer.
        sBuffer.append(text.substring(textIndex, text.length()));

        // return the modified String
        return sBuffer.toString();
    }
}
