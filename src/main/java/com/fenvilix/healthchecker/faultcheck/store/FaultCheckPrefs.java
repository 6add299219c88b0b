/*
 * Persists the state of one fault check in a private SharedPreferences file. This covers the
 * completion flag, whether a fault was found, the selected code and description, the purchase
 * date, the report id, the return code with its expiry time, a first-visit flag for the return
 * screen, and a JSON list of fault codes. Every setter that writes commits at once through one
 * editor kept for the object's life, and each getter supplies a fixed default. FaultCheckPlay
 * reads the completion flag and the expiry date to choose which screen to open.
 */
package com.fenvilix.healthchecker.faultcheck.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCodeDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaultCheckPrefs
{
	protected Context context;
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor editor;
	
	/**
	 * Create an instance of the fault check prefs
	 * @param p_ctx
	 */
	public FaultCheckPrefs(Context p_ctx)
	{
		this.context = p_ctx.getApplicationContext();
		this.prefs = p_ctx.getSharedPreferences("FaultCheckPrefsFile", Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}
	
	public void clearFaultCheckState()
	{
		// Removes the per-check keys but leaves firstTimeInReturnScreen and faultCodes in place,
		// so the first-visit flag and the stored code list survive a reset.
		this.editor.remove( "faultCheckComplete" ).remove( "faultFound" ).remove( "selectedCode" ).remove( "purchaseDate" )
			.remove( "faultDesc" ).remove( "reportId" ).remove( "returnCode" ).remove( "expiryDate" ).commit();
	}
	
	public void setReportId ( long p_reportId )
	{
		this.editor.putLong( "reportId", p_reportId ).commit();
	}
	
	public long getReportId ()
	{
		// -1 means no report id has been stored.
		return this.prefs.getLong( "reportId", -1 );
	}
	
	public void setFirstTimeInReturnScreen( boolean p_value )
	{
		this.editor.putBoolean( "firstTimeInReturnScreen", p_value ).commit();
	}
	
	public boolean getFirstTimeInReturnScreen( )
	{
		return this.prefs.getBoolean( "firstTimeInReturnScreen", true );
	}
	
	public void setFaultFound( boolean p_faultFound  )
	{
		this.editor.putBoolean( "faultFound", p_faultFound ).commit();
	}
	
	public boolean getFaultFound ()
	{
		return this.prefs.getBoolean( "faultFound", false );
	}
	
	public void setReturnCode( String p_code )
	{
		// Null or empty input is ignored and leaves any earlier code in place; only
		// clearFaultCheckState removes it. setSelectedCode and setFaultDesc follow the same rule.
		if ( TextUtils.isEmpty( p_code ) )
			return;
		
		this.editor.putString( "returnCode", p_code ).commit();
	}
	
	public String getReturnCode()
	{
		return this.prefs.getString( "returnCode", "" );
	}
	
	public void setExpiryDate( long p_expiryDate )
	{
		this.editor.putLong( "expiryDate", p_expiryDate ).commit();
	}
	
	public long getExpiryDate()
	{
		// -1 when unset. FaultCheckPlay counts only values above 0 as an expiry and treats the
		// code as expired once System.currentTimeMillis() exceeds this value, so it is compared as
		// epoch milliseconds.
		return this.prefs.getLong( "expiryDate", -1 );
	}
	
	public void setFaultCheckComplete ( boolean p_complete )
	{
		this.editor.putBoolean( "faultCheckComplete", p_complete ).commit();
	}
	
	public boolean getFaultCheckComplete ()
	{
		return this.prefs.getBoolean( "faultCheckComplete", false );
	}
	
	public void setPurchaseDate( long p_date )
	{
		this.editor.putLong( "purchaseDate", p_date ).commit();
	}
	
	public long getPurchaseDate( )
	{
		// Unlike the other long getters, an unset purchase date reads as 0 rather than -1.
		return this.prefs.getLong( "purchaseDate", 0 );
	}
	
	public void setSelectedCode ( String p_code )
	{
		if ( TextUtils.isEmpty( p_code ) )
			return;
		
		this.editor.putString( "selectedCode", p_code ).commit();
	}
	
	public String getSelectedCode()
	{
		return this.prefs.getString( "selectedCode", "" );
	}
	
	public void setFaultDesc( String p_desc )
	{
		if ( TextUtils.isEmpty( p_desc ) )
			return;
		
		this.editor.putString( "faultDesc", p_desc ).commit();
	}
	
	public String getFaultDesc()
	{
		return this.prefs.getString( "faultDesc", "" );
	}
	
	public void setFaultCodes( List<FaultCodeDTO> p_faultCodes )
	{
		// A null or empty list leaves the previously stored list unchanged.
		if ( p_faultCodes == null || p_faultCodes.isEmpty() )
			return;
		
		String codes = serializeFaultCodes( p_faultCodes );
		this.editor.putString( "faultCodes", codes ).commit();
	}
	
	public List<FaultCodeDTO> getFaultCodes()
	{
		String faultCodeString = this.prefs.getString( "faultCodes", "" );
		if ( TextUtils.isEmpty( faultCodeString ) )
			return new ArrayList<FaultCodeDTO>();
		
		// The JSON is decoded as an array and copied into an ArrayList, so the caller gets a list
		// it can modify. With nothing stored, an empty list is returned instead.
		return jsonToList( faultCodeString, FaultCodeDTO[].class );
	}
	
	private static String serializeFaultCodes( List<FaultCodeDTO> p_faultCodes )
	{
		Gson gson = new Gson();
		// The TypeToken gives Gson the element type, so each entry is written as a FaultCodeDTO
		// object.
		return gson.toJson(p_faultCodes, new TypeToken<List<FaultCodeDTO>>(){}.getType());
	}
	
	private static <T> List<T> jsonToList(String json, Class<T[]> clazz)
	{
		Gson gson = new Gson();
		T[] arr = gson.fromJson(json, clazz);
		return new ArrayList<T>( Arrays.asList( arr ) );
	}
}
