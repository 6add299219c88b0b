/*
 * Posts a VerificationCodeDTO to the v5 phone number verify route for a device tag code. Each post
 * call creates a proxy of PostVerifyCodeWS via ServiceGenerator with DeviceKeys for the stored
 * context, then forwards the tag code and body unchanged. The tag code fills the {tagCode}
 * placeholder in the path.
 */
package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class VerifyCodeService {
	Context context;
	public VerifyCodeService(Context context) {
		this.context = context;
	}
	public interface PostVerifyCodeWS {
		@POST("/api/v5/device/{tagCode}/phoneNumber/verify")
		public void verifyCode(@Path("tagCode") String tagCode, @Body VerificationCodeDTO dto, Callback<Response> callback);
		@POST("/api/v5/device/{tagCode}/phoneNumber/verify")
		public Response verifyCode(@Path("tagCode") String tagCode, @Body VerificationCodeDTO dto) throws RetrofitError;
	}
	public void post(String tagCode, VerificationCodeDTO dto, Callback<Response> callback) {
		PostVerifyCodeWS s = ServiceGenerator.createService(context, new DeviceKeys(context), PostVerifyCodeWS.class);
		s.verifyCode(tagCode, dto, callback);
	}
	/**
	 * Runs on the calling thread and throws RetrofitError on failure, so callers on a thread that
	 * must not block should use the Callback overload instead.
	 */
	public Response post(String tagCode, VerificationCodeDTO dto) throws RetrofitError {
		PostVerifyCodeWS s = ServiceGenerator.createService(context, new DeviceKeys(context), PostVerifyCodeWS.class);
		return s.verifyCode(tagCode, dto);
	}
}
