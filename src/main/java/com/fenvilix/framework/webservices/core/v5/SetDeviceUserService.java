/*
 * Posts a SetDeviceUserDTO to the v5 device user route for a given tag code. Each post call builds
 * a new proxy of the nested Retrofit interface through ServiceGenerator, using DeviceKeys made
 * from the stored context, and then hands its arguments unchanged to the matching overload.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class SetDeviceUserService {
	Context context;

	public SetDeviceUserService(Context context) {
		this.context = context;
	}

	public interface SetDeviceUserWS {
		@POST("/api/v5/device/{tagCode}/user")
		public void setDeviceUser(@Path("tagCode") String tagCode,
				@Body SetDeviceUserDTO deviceDTO, Callback<Response> callback);

		/**
		 * Because there is no Callback parameter, Retrofit runs this call on the calling thread.
		 * It returns the raw Response, or throws RetrofitError when the request or the HTTP
		 * exchange fails.
		 */
		@POST("/api/v5/device/{tagCode}/user")
		public Response setDeviceUser(@Path("tagCode") String tagCode,
				@Body SetDeviceUserDTO deviceDTO)
				throws RetrofitError;
	}

	public void post(String tagCode, SetDeviceUserDTO dto,
			Callback<Response> callback) {
		SetDeviceUserWS s = ServiceGenerator.createService(context,
				new DeviceKeys(context), SetDeviceUserWS.class);
		s.setDeviceUser(tagCode, dto, callback);
	}

	public Response post(String tagCode, SetDeviceUserDTO dto)
			throws RetrofitError {
		SetDeviceUserWS s = ServiceGenerator.createService(context,
				new DeviceKeys(context), SetDeviceUserWS.class);
		return s.setDeviceUser(tagCode, dto);
	}
}
