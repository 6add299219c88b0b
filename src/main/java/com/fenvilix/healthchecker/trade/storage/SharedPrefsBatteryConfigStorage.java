package com.fenvilix.healthchecker.trade.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseTestConfigDTO;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared preferences backed storage for the trade test configuration and the battery test parameter set.
 */
public class SharedPrefsBatteryConfigStorage implements IBatteryConfigValueStorage {

    /**
     * All keys in this class live in one private preferences file. Renaming it leaves values
     * already stored on devices unreachable.
     */
    private static final String PREFERENCES_SCOPE_NAME = "TradeTestsPrefsFile";

    private static final String PREFERENCE_KEY_TRADE_BACKGROUND_TESTS_COMPLETED = "tradeBackgroundTestsCompleted";
    private static final String PREFERENCE_KEY_TRADE_TEST_CONFIG_PLAY_SHOWN = "tradeTestConfigPlayShown";
    private static final String PREFERENCE_KEY_ENABLED_CONFIGS = "TestsEnabledConfig";

    /**
     * Per-test enabled flags are stored under this prefix followed by the test name, for example
     * "TRADE_TEST#" plus the config's name.
     */
    private static final String PREFERENCE_KEY_TRADE_TEST = "TRADE_TEST#";

    protected Context context;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    /**
     * Public constructor for this implementation
     *
     * @param context - The Android Context to access shared preferences storage scope
     */
    public SharedPrefsBatteryConfigStorage(Context context) {
        // Only the application context is kept, so a passed Activity is not held by this storage.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFERENCES_SCOPE_NAME, Context.MODE_PRIVATE);
        // One editor is shared by every write. The setters call commit(), so their writes are
        // synchronous and flushed before they return.
        this.editor = prefs.edit();
    }

    /**
     * Records whether the trade background tests have been completed
     *
     * @param completed true if the tests have been completed, false - otherwise.
     */
    public void setBackgroundTestsCompleted(boolean completed){
        editor.putBoolean(PREFERENCE_KEY_TRADE_BACKGROUND_TESTS_COMPLETED, completed).commit();
    }

    /**
     * Reads whether the trade background tests have been completed
     *
     * @return - stored completion flag, false if never recorded
     */
    public boolean isBackgroundTestsCompleted(){
        return prefs.getBoolean(PREFERENCE_KEY_TRADE_BACKGROUND_TESTS_COMPLETED, false);
    }

    /**
     * Reads whether the Play Store dialog has been shown to the user
     *
     * @return boolean value displaying whether play store dialog has been shown.
     */
    public boolean isTestConfigPlayShown() {
        return prefs.getBoolean(PREFERENCE_KEY_TRADE_TEST_CONFIG_PLAY_SHOWN, false);
    }

    /**
     * Records whether the Play Store dialog has been shown to the user
     *
     * @param playShown - boolean value of whether the dialog has been shown to user
     */
    public void setTestConfigPlayShown(boolean playShown) {
        editor.putBoolean(PREFERENCE_KEY_TRADE_TEST_CONFIG_PLAY_SHOWN, playShown).commit();
    }

    private String serialiseConfigs(List<TestConfigDTOBase> testConfigs) {
        Gson gson = new Gson();
        // The TypeToken captures the generic list type, so Gson serialises each element against
        // the declared element type.
        Type listType = new TypeToken<List<TestConfigDTOBase>>() {}.getType();
        String output = gson.toJson(testConfigs, listType);
        return output;
    }

    public void saveTestConfigs(List<TestConfigDTOBase> testConfigs) {
        // A null or empty list leaves the previously stored configs untouched rather than clearing
        // them.
        if (testConfigs != null && ! testConfigs.isEmpty()) {

            String json = serialiseConfigs(testConfigs);
            // This put has no commit of its own. It is flushed by the first commit in the loop
            // below, because the editor is shared.
            editor.putString(PREFERENCE_KEY_ENABLED_CONFIGS, json);

            for (TestConfigDTOBase tc : testConfigs) {
                // The enabled state is stored as its string form, for example "true" or "false",
                // not as a boolean preference.
                editor.putString(PREFERENCE_KEY_TRADE_TEST + tc.getName(), "" + tc.getEnabled()).commit();
            }
        }
    }

    public List<? extends TestConfigDTOBase> getTestConfigs() {
        // An absent or empty stored JSON yields a new empty list, never null.
        String serialised = prefs.getString(PREFERENCE_KEY_ENABLED_CONFIGS, "");
        if (TextUtils.isEmpty(serialised)) {
            return new ArrayList<>();
        }
        // Elements are always read back as LeaseTestConfigDTO, whatever subtype was saved.
        List<LeaseTestConfigDTO> deserialised = GsonUtils.stringToArrayList(serialised, LeaseTestConfigDTO[].class);
        return deserialised;
    }

    private int getIntAttribute(TestResultType test, TestAttributeType attribute, int defaultVal) {
        int result = defaultVal;

        // Attribute values are keyed as test name + "#" + attribute name and stored as strings.
        String stringResult = prefs.getString(test.getTestName() + "#" + attribute.getTestAttributeName(), "");
        if (stringResult.isEmpty()) {
            return result;
        }
        try {
            // An unparsable value keeps the default. For example, "12.5" returns defaultVal.
            result = Integer.parseInt(stringResult);
        } catch (NumberFormatException nfe) {}
        return result;
    }

    /**
     * Getter for the stored drain time parameter
     *
     * @return - drain time value in seconds
     */
    public int getDrainTimeSeconds() {
        // The defaults apply only when nothing is stored: 120 s drain time, 10 % drop, a start
        // level of 30–95 %, and 99 as the temperature limit.
        return getIntAttribute(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 120);
    }

    /**
     * Getter for the stored drain drop parameter
     *
     * @return Drain drop percentage configured
     */
    public int getDrainDropPercent() {
        return getIntAttribute(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10);
    }

    /**
     * Getter for the stored drain min start percentage parameter
     *
     * @return Drain min start level configured
     */
    public int getMinStartLevelPercent() {
        return getIntAttribute(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30);
    }

    /**
     * Getter for the stored drain max start percentage parameter
     *
     * @return Drain max start level configured
     */
    public int getMaxStartLevelPercent() {
        return getIntAttribute(TestResultType.DEVICE_BATTERY_DRAIN_TEST, TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT, 95);
    }

    /**
     * Getter for the stored battery temperature evaluation parameter
     *
     * @return Battery temperature threshold configured
     */
    public int getBatteryTempUpperLimit() {
        return getIntAttribute(TestResultType.DEVICE_BATTERY_TEMPERATURE, TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS, 99);
    }

    /**
     * Battery level cutoff; not configurable here
     *
     * @return always -1
     */
    public int getBatteryPercentageCutoff() {
        // The value -1 is returned unconditionally; nothing in this storage changes it.
        return -1;
    }

    /**
     * Battery uptime cutoff; not configurable here
     *
     * @return always -1
     */
    public int getBatteryUptimeCutoff() {
        return -1;
    }
}
