/*
 * Posts a SubscriptionDTO to the v5 subscribe route of a device tag code. Each post call builds a
 * new SubscribeDeviceWS proxy through ServiceGenerator with DeviceKeys for the stored context. The
 * Callback overload returns at once and reports the Response or RetrofitError later, while the
 * other overload blocks and returns the Response.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class SubscribeDeviceService {
	Context context;
	public SubscribeDeviceService(Context context) {
		this.context = context;
	}
	public interface SubscribeDeviceWS {
		@POST("/api/v5/device/{tagCode}/subscribe")
		public void subscribeDevice(@Path("tagCode") String tagCode, @Body SubscriptionDTO dto, Callback<Response> callback);
		@POST("/api/v5/device/{tagCode}/subscribe")
		public Response subscribeDevice(@Path("tagCode") String tagCode, @Body SubscriptionDTO dto) throws RetrofitError;
	}
	public void post(String tagCode, SubscriptionDTO dto, Callback<Response> callback) {
		SubscribeDeviceWS s = ServiceGenerator.createService(context, new DeviceKeys(context), SubscribeDeviceWS.class);
		s.subscribeDevice(tagCode, dto, callback);
	}
	/**
	 * The raw Response is returned without its body being read here, so callers check the status
	 * themselves.
	 */
	public Response post(String tagCode, SubscriptionDTO dto) throws RetrofitError {
		SubscribeDeviceWS s = ServiceGenerator.createService(context, new DeviceKeys(context), SubscribeDeviceWS.class);
		return s.subscribeDevice(tagCode, dto);
	}
}
