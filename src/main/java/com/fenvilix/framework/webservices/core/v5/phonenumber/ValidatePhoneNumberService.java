/*
 * Posts a PhoneNumberDTO to the v5 phone number validate route of a device tag code. The two post
 * overloads differ only in how the result is delivered: one hands the Response or RetrofitError to
 * a Callback and returns at once, and the other blocks and returns the Response. Each call first
 * builds a new proxy of PostPhoneNumberWS through ServiceGenerator with DeviceKeys for the stored
 * context.
 */
package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class ValidatePhoneNumberService {
	Context context;
	public ValidatePhoneNumberService(Context context) {
		this.context = context;
	}
	/**
	 * Both methods target the same route, and Retrofit chooses asynchronous execution from the
	 * trailing Callback parameter.
	 */
	public interface PostPhoneNumberWS {
		@POST("/api/v5/device/{tagCode}/phoneNumber/validate")
		public void validateNumber(@Path("tagCode") String tagCode, @Body PhoneNumberDTO dto, Callback<Response> callback);
		@POST("/api/v5/device/{tagCode}/phoneNumber/validate")
		public Response validateNumber(@Path("tagCode") String tagCode, @Body PhoneNumberDTO dto) throws RetrofitError;
	}
	public void post(String tagCode, PhoneNumberDTO dto, Callback<Response> callback) {
		PostPhoneNumberWS s = ServiceGenerator.createService(context, new DeviceKeys(context), PostPhoneNumberWS.class);
		s.validateNumber(tagCode, dto, callback);
	}
	public Response post(String tagCode, PhoneNumberDTO dto) throws RetrofitError {
		PostPhoneNumberWS s = ServiceGenerator.createService(context, new DeviceKeys(context), PostPhoneNumberWS.class);
		return s.validateNumber(tagCode, dto);
	}
}
