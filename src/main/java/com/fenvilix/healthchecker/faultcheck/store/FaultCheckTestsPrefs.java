/*
 * Stores the per-test configuration used by the fault check in its own private SharedPreferences
 * file, and serves battery thresholds from it through IBatteryConfigValueStorage. saveConfigs
 * writes the whole config list as JSON and also flattens every attribute into a separate string
 * entry. The threshold getters read those flat entries back as integers and fall back to fixed
 * defaults. A separate flag records whether configs have been retrieved.
 */
package com.fenvilix.healthchecker.faultcheck.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckTestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaultCheckTestsPrefs implements IBatteryConfigValueStorage
{
	private HashMap<String, FaultCheckTestConfigDTO> configCache = null;
	protected Context context;
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor editor;
	
	/**
	 * Create an instance of the fault check tests prefs
	 * @param p_ctx
	 */
	public FaultCheckTestsPrefs( Context p_ctx )
	{
		this.context = p_ctx.getApplicationContext();
		this.prefs = p_ctx.getSharedPreferences( "FaultCheckTestsPrefsFile", Context.MODE_PRIVATE );
		this.editor = this.prefs.edit();
	}
	
	public void clearAll()
	{
		// Clears every key in this file, including the retrieved flag, the config JSON and all
		// attribute entries.
		this.editor.clear().commit();
	}
	
	public void setConfigsRetrieved( boolean p_value )
	{
		this.editor.putBoolean( "faultCheckTestsConfigsRetrieved", p_value ).commit();
	}
	
	public boolean getConfigsRetrieved()
	{
		return this.prefs.getBoolean( "faultCheckTestsConfigsRetrieved", false );
	}
	
	private String serializeConfigs( List<FaultCheckTestConfigDTO> configs )
	{
		Gson gson = new Gson();
		return gson.toJson( configs, new TypeToken<List<FaultCheckTestConfigDTO>>(){}.getType() );
	}
	
	public void saveConfigs( List<FaultCheckTestConfigDTO> p_configs )
	{
		if ( p_configs == null || p_configs.isEmpty() )
			return;

		// The config list is committed on its own here, whether or not any config has attributes.
		this.editor.putString("TestsEnabledConfig", this.serializeConfigs( p_configs ) ).commit();

		// Each attribute is stored under "<test name>#<attribute name>"
		for ( FaultCheckTestConfigDTO config : p_configs )
		{
			if ( config.getAttributes() != null )
			{
				for (TestAttributeDTO attribute : config.getAttributes() )
				{
					// Each attribute is committed separately, and a repeated test and attribute
					// pair overwrites the earlier value. Keys written by an earlier save are not
					// removed when a later list omits them.
					this.editor.putString( config.getName() + "#" + attribute.getName(), attribute.getValue() ).commit();
				}
			}
		}
	}

	public List<FaultCheckTestConfigDTO> getConfigs()
	{
		String configString = this.prefs.getString( "TestsEnabledConfig", "" );
		if ( TextUtils.isEmpty( configString ) )
			return new ArrayList<FaultCheckTestConfigDTO>();

		// Decoded through GsonUtils. An unset or empty string gives an empty list without calling
		// it.
		return GsonUtils.stringToArrayList( configString, FaultCheckTestConfigDTO[].class );
	}
	
	/**
	 * Builds the same test#attribute key that saveConfigs writes, so a lookup matches only when
	 * getTestName and getTestAttributeName return the names the config carried. A missing or empty
	 * value gives def. For example, a stored "45" returns 45, while "4.5" or "abc" makes parseInt
	 * throw and returns def.
	 */
	private int readIntAttribute( TestResultType test, TestAttributeType attribute, int def )
	{
		String key = test.getTestName() + "#" + attribute.getTestAttributeName();
		String val = prefs.getString( key, "" );

		if ( val.isEmpty() )
			return def;

		try
		{
			return Integer.parseInt( val );
		}
		catch ( NumberFormatException ignore )
		{
		}

		return def;
	}

	/**
	 * 120 seconds unless the drain test config sets this threshold.
	 */
	@Override public int getDrainTimeSeconds()
	{
		return readIntAttribute( TestResultType.DEVICE_BATTERY_DRAIN_TEST,
			TestAttributeType.THRESHOLD_DRAIN_TIME_SECONDS, 120 );
	}

	/**
	 * 10 percent unless the drain test config sets it.
	 */
	@Override public int getDrainDropPercent()
	{
		return readIntAttribute( TestResultType.DEVICE_BATTERY_DRAIN_TEST,
			TestAttributeType.THRESHOLD_DRAIN_DROP_PERCENT, 10 );
	}

	/**
	 * 30 percent unless the drain test config sets it.
	 */
	@Override public int getMinStartLevelPercent()
	{
		return readIntAttribute( TestResultType.DEVICE_BATTERY_DRAIN_TEST,
			TestAttributeType.THRESHOLD_MIN_START_LEVEL_PERCENT, 30 );
	}

	/**
	 * 95 percent unless the drain test config sets it.
	 */
	@Override public int getMaxStartLevelPercent()
	{
		return readIntAttribute( TestResultType.DEVICE_BATTERY_DRAIN_TEST ,
			TestAttributeType.THRESHOLD_MAX_START_LEVEL_PERCENT , 95 );
	}

	@Override public int getBatteryPercentageCutoff()
	{
		// Not read from the stored configs
		return -1;
	}

	/**
	 * Read from the battery temperature test rather than the drain test; 99 when unset or not
	 * numeric.
	 */
	@Override public int getBatteryTempUpperLimit()
	{
		return readIntAttribute( TestResultType.DEVICE_BATTERY_TEMPERATURE ,
			TestAttributeType.THRESHOLD_MAX_TEMPERATURE_CELCIUS , 99 );
	}

	@Override public int getBatteryUptimeCutoff()
	{
		// Not read from the stored configs
		return -1;
	}

}
