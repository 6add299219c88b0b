/*
 * Typed getters and setters for diagnostics options, built on the inherited settings store and its
 * editor: session id, feature flags, cutoffs, device details and saved result states. Each value
 * lives under its own string key. Each stored value's getter supplies a default when the key is
 * absent, such as -1, false or an empty string, so callers get a value rather than an error. The
 * class also serves as IBatteryConfigValueStorage, answering some battery settings from stored
 * values and others with fixed numbers. Setters that return this can be chained.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;

public class DiagnosticsSettingsAdapter extends SettingsAdapter implements IBatteryConfigValueStorage
{
    /**
     * Key of the stored test session id; it is public so callers can pass it to removeKey.
     */
    public static final String TEST_SESSION_KEY = "testSessionId";

    public DiagnosticsSettingsAdapter(Context context)
    {
        super(context);
    }

    /**
     * Deletes one stored key. A null or empty key, or one that is not present, leaves the store
     * untouched and writes nothing.
     */
    public void removeKey(String key)
    {
        if(TextUtils.isEmpty(key))
        {
            return;
        }
        if(settings.contains(key))
        {
            editor.remove(key).commit();
        }
    }
    
    /**
     * Overwrites any earlier id; getTestSessionId reads it back.
     */
    public void setTestSessionId(long id)
    {
    	editor.putLong(TEST_SESSION_KEY, id).commit();
    }
    
    /**
     * Returns -1 when no session id has been stored.
     */
    public long getTestSessionId()
    {
    	return settings.getLong(TEST_SESSION_KEY, -1);
    }
    
    /**
     * Returns false until setInitialised(true) has been stored.
     */
    public boolean getInitialised()
    {
    	return settings.getBoolean("DIAG_INITIALISED", false);
    }
    
    public void setInitialised(boolean initialised)
    {
    	editor.putBoolean("DIAG_INITIALISED", initialised).commit();
    }
    
    /**
     * A null or empty colour is ignored and any earlier colour is kept; the adapter is returned
     * either way, for chaining.
     */
    public DiagnosticsSettingsAdapter setSelectedDeviceColour(String colour)
    {
        if(TextUtils.isEmpty(colour))
        {
            return this;
        }
        editor.putString("DEVICE_COLOUR", colour).commit();
        return this;
    }
        
    /**
     * An empty string means no colour has been chosen.
     */
    public String getSelectedDeviceColour()
    {
        return settings.getString("DEVICE_COLOUR", "");
    }

    public DiagnosticsSettingsAdapter setDialCallCentreEnabled(boolean callCentre)
    {
        editor.putBoolean("DIAL_CALL_CENTRE", callCentre).commit();
        return this;
    }

    public boolean dialCallCentreEnabled()
    {
        return settings.getBoolean("DIAL_CALL_CENTRE", false);
    }

    public DiagnosticsSettingsAdapter setChatBotEnabled(boolean callCentre)
    {
        editor.putBoolean("CHAT_BOT", callCentre).commit();
        return this;
    }

    public DiagnosticsSettingsAdapter setTradeEnabled(boolean tradeEnabled)
    {
        editor.putBoolean("TRADE", tradeEnabled).commit();
        return this;
    }

    public boolean tradeEnabled()
    {
        return settings.getBoolean("TRADE", false);
    }
    
    /**
     * Returns false until setOreoAccountCheckComplete(true) has been stored.
     */
    public boolean oreoAccountCheckComplete()
    {
    	return settings.getBoolean("oreoAccountCheck", false);
    }
    
    public void setOreoAccountCheckComplete(boolean complete)
    {
    	editor.putBoolean("oreoAccountCheck", complete).commit();
    }

    public void setDataReadingCutoffEnabled( boolean enabled )
    {
        editor.putBoolean("DATA_LIMIT_CUTOFF_ENABLED", enabled).commit();
    }

    /**
     * Turns the -1 sentinel into null, so callers can tell an unset cutoff from a real one: a
     * stored 500 returns 500, while an absent key or a stored -1 returns null.
     */
    public Integer getDataReadingCutoff()
    {
        Integer milliamps;
        int milliWat = settings.getInt("DATA_LIMIT_CUTOFF", -1);
        if(milliWat != -1){
            milliamps = milliWat;
        }
        else{
            milliamps = null;
        }
        return milliamps;
    }

    /**
     * milliAmps is unboxed, so a null argument throws NullPointerException. Storing -1, or
     * removing DATA_LIMIT_CUTOFF, makes getDataReadingCutoff return null again.
     */
    public DiagnosticsSettingsAdapter setDataReadingCutoff(Integer milliAmps)
    {
        editor.putInt("DATA_LIMIT_CUTOFF", milliAmps).apply();
        return this;
    }

    public boolean getBatteryPercentageCutoffEnabled( )
    {
        return settings.getBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", false);
    }

    public void setBatteryPercentageCutoffEnabled( boolean enabled )
    {
        editor.putBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", enabled).commit();
    }

    /**
     * Returns -1 when unset. The separately stored enabled flag is not consulted here.
     */
    @Override
    public int getBatteryPercentageCutoff()
    {
        return settings.getInt("BATTERY_PERCENTAGE_CUTOFF", -1);
    }

    /**
     * Written with apply, unlike the commit used by most setters in this class.
     */
    public DiagnosticsSettingsAdapter setBatteryPercentageCutoff(int percentage)
    {
        editor.putInt("BATTERY_PERCENTAGE_CUTOFF", percentage).apply();
        return this;
    }

    public boolean getBatteryUptimeCutoffEnabled( )
    {
        return settings.getBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", false);
    }

    public void setBatteryUptimeCutoffEnabled( boolean enabled )
    {
        editor.putBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", enabled).commit();
    }

    /**
     * The value is in minutes, as the setter's parameter suggests. Returns -1 when unset, whatever
     * the uptime enabled flag says.
     */
    @Override
    public int getBatteryUptimeCutoff()
    {
        return settings.getInt("BATTERY_UPTIME_CUTOFF", -1);
    }

    public DiagnosticsSettingsAdapter setBatteryUptimeCutoff(int minutes)
    {
        editor.putInt("BATTERY_UPTIME_CUTOFF", minutes).apply();
        return this;
    }

    /**
     * Unlike the other string getters here, this one defaults to null rather than an empty string.
     */
    public String getDevicePhoneNumber()
    {
        return settings.getString("DEVICE_PHONE_NUMBER", null);
    }

    public DiagnosticsSettingsAdapter setDevicePhoneNumber(String devicePhoneNumber)
    {
        editor.putString("DEVICE_PHONE_NUMBER", devicePhoneNumber).apply();
        return this;
    }

    /**
     * When no value is stored, falls back to the mirrorTestEnabled boolean resource, which is read
     * on every call; any stored value takes precedence over it.
     */
    public boolean isMirrorTestEnabled()
    {
        boolean mirrorDefault = context.getResources().getBoolean(R.bool.mirrorTestEnabled);
        return settings.getBoolean("MIRROR_ENABLED", mirrorDefault);
    }

    public void setMirrorTestEnabled( boolean enable )
    {
        editor.putBoolean("MIRROR_ENABLED", enable).commit();
    }

    public boolean isBuddyEnabled()
    {
        return settings.getBoolean("BUDDY_ENABLED", false);
    }

    public void setBuddyEnabled( boolean enable )
    {
        editor.putBoolean("BUDDY_ENABLED", enable).commit();
    }

    /**
     * The value is in Celsius and defaults to 40 when unset.
     */
    @Override
    public int getBatteryTempUpperLimit()
    {
        return settings.getInt( "batteryTempUpperLimit", 40 );
    }
    
    public void setBatteryTempUpperLimit(int celsius)
    {
    	editor.putInt("batteryTempUpperLimit", celsius).commit();
    }

    public boolean isCrackThresholdEnabled()
    {
        return settings.getBoolean("THRESHOLD_ENABLED", false);
    }

    public void setCrackThresholdEnabled( boolean enabled )
    {
        editor.putBoolean("THRESHOLD_ENABLED", enabled).commit();
    }

    /**
     * Returns 0.0 when unset, regardless of isCrackThresholdEnabled.
     */
    public float getThresholdValue()
    {
        return settings.getFloat("THRESHOLD_VALUE", 0.0f);
    }

    public void setThresholdValue( float value )
    {
        editor.putFloat("THRESHOLD_VALUE", value).commit();
    }

    public boolean isPinCheckEnabled() {
        return settings.getBoolean("PIN_CHECK_ENABLED", false);
    }

    public void setPinCheckEnabled(boolean enabled) {
        editor.putBoolean("PIN_CHECK_ENABLED", enabled).commit();
    }

    public void setDeviceImei( String deviceImei )
    {
        editor.putString( "deviceImei", deviceImei ).commit();
    }

    public String getDeviceImei()
    {
        return settings.getString( "deviceImei", "" );
    }

    public String getProviderId()
    {
        return settings.getString( "tradeProviderId", "" );
    }

    public void setProviderId( String providerId )
    {
        editor.putString( "tradeProviderId", providerId ).commit();
    }

    public boolean isProviderIdEnabled()
    {
        return settings.getBoolean("PID_CHECK_ENABLED", false);
    }

    public void setProviderIdEnabled( boolean enabled )
    {
        editor.putBoolean("PID_CHECK_ENABLED", enabled).commit();
    }

    /**
     * True only when the provider check is disabled and no provider id is stored. For example,
     * disabled with an empty id gives true, disabled with a non-empty id gives false, and enabled
     * gives false whatever the id.
     */
    public boolean shouldUseDefaultProvider() {
        return !isProviderIdEnabled()
                && TextUtils.isEmpty(getProviderId());
    }

    public void setInsuranceResultsState(String stateString)
    {
        editor.putString( "insuranceResultsState", stateString ).commit();
    }

    public String getInsuranceResultsState()
    {
        return settings.getString( "insuranceResultsState", "" );
    }

    public void setUserRanTests(boolean ranTests)
    {
        editor.putBoolean("userRanTests", ranTests).commit();
    }

    public boolean hasUserRanTests()
    {
        return settings.getBoolean("userRanTests", false);
    }

    public void setInsuranceFlowType(String flowType)
    {
        editor.putString( "insuranceFlowType", flowType ).commit();
    }

    public String getInsuranceFlowType()
    {
        return settings.getString( "insuranceFlowType", "" );
    }

    public void setEstimateAnalyticsState(String stateString)
    {
        editor.putString( "estimateAnalyticsState", stateString ).commit();
    }

    public String getEstimateAnalyticsState()
    {
        return settings.getString( "estimateAnalyticsState", "" );
    }

    /**
     * These four battery drain values are fixed constants, not read from the store, so changing
     * them means editing these return values.
     */
    @Override
    public int getDrainDropPercent() {
        return 10;
    }

    @Override
    public int getDrainTimeSeconds() {
        return 120;
    }

    @Override
    public int getMaxStartLevelPercent() {
        return 95;
    }

    @Override
    public int getMinStartLevelPercent() {
        return 30;
    }
}
