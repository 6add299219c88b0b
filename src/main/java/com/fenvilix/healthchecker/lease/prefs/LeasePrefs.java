/*
 * Keeps lease progress flags, the confirmation id, a store locator URL and the server's test
 * configurations in a private SharedPreferences file. It also serves battery test thresholds from
 * that file through IBatteryConfigValueStorage. Every setter writes through the single editor
 * created in the constructor and commits synchronously. Each threshold getter builds a
 * "testName#attributeName" key and falls back to a fixed default when the entry is absent or not
 * an integer.
 */
package com.fenvilix.healthchecker.lease.prefs;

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

public class LeasePrefs implements IBatteryConfigValueStorage
{
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;
    protected Context context;

    /**
     * Every instance opens the same named file, so separate LeasePrefs objects see each other's
     * committed values.
     */
    public LeasePrefs(Context context)
    {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("LeaseTestsPrefsFile", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setQuestionsRetrieved(boolean retrieved)
    {
        editor.putBoolean("leaseQuestionsRetrieved", retrieved).commit();
    }

    public boolean isQuestionsRetrieved()
    {
        return preferences.getBoolean("leaseQuestionsRetrieved", false);
    }

    public void setTestsCompleted(boolean completed)
    {
        editor.putBoolean("leaseTestsCompleted", completed).commit();
    }

    public boolean isTestsCompleted()
    {
        return preferences.getBoolean("leaseTestsCompleted", false);
    }

    public void setConfirmationId(String confirmationId)
    {
        editor.putString("LEASE_CONFIRMATION_ID", confirmationId).commit();
    }

    public String getConfirmationId()
    {
        return preferences.getString("LEASE_CONFIRMATION_ID", "");
    }

    public void setStoreLocatorUrl(String storeLocatorUrl)
    {
        editor.putString("LEASE_STORE_LOCATOR_URL", storeLocatorUrl).commit();
    }

    public String getStoreLocatorUrl()
    {
        return preferences.getString("LEASE_STORE_LOCATOR_URL", "");
    }

    private String serializeTestConfigs(List<TestConfigDTOBase> configs)
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TestConfigDTOBase>>(){}.getType();
        return gson.toJson(configs, listType);
    }

    /**
     * A null or empty list returns early and leaves earlier configs in place. The JSON list is
     * only staged on the editor here and is written by the first commit inside the loop, which
     * always runs because the list is non-empty. Each config also gets its own "LEASE_TEST#" plus
     * name entry holding its enabled value as text.
     */
    public void saveTestConfigs(List<TestConfigDTOBase> configs)
    {
        if (configs == null || configs.isEmpty())
            return;
        editor.putString("TestsEnabledConfig", serializeTestConfigs(configs));

        for(TestConfigDTOBase config : configs)
        {
            editor.putString("LEASE_TEST#" + config.getName(), config.getEnabled() + "").commit();
        }
    }

    /**
     * Entries are deserialized as LeaseTestConfigDTO whatever subtype was saved. An unset entry
     * gives an empty list, which getPlay treats as having no configs.
     */
    public List<? extends TestConfigDTOBase> getTestConfigs()
    {
        String flowConfigString = preferences.getString("TestsEnabledConfig", "");
        if (TextUtils.isEmpty(flowConfigString))
        {
            return new ArrayList<>();
        }
        return GsonUtils.stringToArrayList(flowConfigString, LeaseTestConfigDTO[].class);
    }

    /**
     * Example: for test name T and attribute A the key is "T#A". A stored "15" returns 15, while a
     * missing, empty or non-numeric value such as "abc" returns defaultValue.
     */
    private int readIntSetting(TestResultType type, TestAttributeType attributeType, int defaultValue)
    {
        String key = type.getTestName() + "#" + attributeType.getTestAttributeName();
        String valueStr = preferences.getString(key, "");
        if (valueStr.isEmpty())
        {
            return defaultValue;
        }
        else
        {
            try
            {
                return Integer.parseInt(valueStr);
            }
            catch(NumberFormatException e)
            {
                return defaultValue;
            }
        }
    }

    @Override
    public int getDrainTimeSeconds()
    {
        // The default is 2 * 60 = 120 seconds when no threshold is stored.
        return readIntSetting(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
            TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 2 * 60);
    }

    @Override
    public int getDrainDropPercent()
    {
        return readIntSetting(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
            TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10);
    }

    @Override
    public int getMinStartLevelPercent()
    {
        return readIntSetting(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
            TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30);
    }

    @Override
    public int getMaxStartLevelPercent()
    {
        return readIntSetting(TestResultType.DEVICE_BATTERY_DRAIN_TEST,
            TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT, 95);
    }

    @Override
    public int getBatteryTempUpperLimit()
    {
        return readIntSetting(TestResultType.DEVICE_BATTERY_TEMPERATURE,
            TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS, 99);
    }

    /**
     * This getter and getBatteryUptimeCutoff return a fixed -1 and read no stored setting.
     */
    @Override
    public int getBatteryPercentageCutoff()
    {
        return -1;
    }

    @Override
    public int getBatteryUptimeCutoff()
    {
        return -1;
    }
}
