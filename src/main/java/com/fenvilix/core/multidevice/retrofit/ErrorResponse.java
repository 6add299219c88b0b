/*
 * Maps a server error body, with its "Errors" list and "ErrorCode" value, through Gson field
 * names. Static helpers pull the error code out of a Retrofit error body and choose a default
 * message by error kind.
 */
package com.fenvilix.core.multidevice.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.phonevalidation.R;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;

@SuppressWarnings("unused")
public class ErrorResponse implements Serializable
{
	/**
	 * The serialized names bind these fields to the capitalised JSON keys "Errors" and
	 * "ErrorCode".
	 */
	@SuppressWarnings("InstanceVariableMayNotBeInitializedByReadObject")
	@SerializedName(value = "Errors")
	List<String> errors;

	@SerializedName(value = "ErrorCode")
	String errorCode;

	@Override
	public String toString()
	{
		return "ErrorResponse{" +
				"errors=" + errors +
				", errorCode='" + errorCode + '\'' +
				'}';
	}

	/**
	 * Returns an empty string when the body is absent, when it cannot be converted (the exception
	 * is logged), or when the code is null or empty.
	 */
	public static String getErrorCode(RetrofitError error)
	{
		try
		{
			// Parse the error body into an ErrorResponse
			ErrorResponse response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);

			if(response == null)
			{
				return "";
			}

			if(!TextUtils.isEmpty(response.errorCode))
			{
				return response.errorCode;
			}
		}
		catch(Exception e)
		{
			Log.e("ErrorResponse", e.toString());
		}

		return "";
	}

	public static String getDefaultErrorString(Context context, RetrofitError.Kind error)
	{
		// Only NETWORK failures get the lost-connection message. HTTP, conversion and unexpected
		// failures all fall through to the generic registration error.
		if(error == RetrofitError.Kind.NETWORK)
		{
			return context.getString(R.string.common__lost_wifi_connection);
		}
		else
		{
			return context.getString(com.fenvilix.healthchecker.R.string.registration__error);
		}
	}
}
