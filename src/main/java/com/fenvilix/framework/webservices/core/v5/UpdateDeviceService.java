/*
 * Sends a DeviceDTO in a PUT to the v5 device route for a tag code. Both put overloads create a
 * new Retrofit proxy via ServiceGenerator with DeviceKeys for the stored context on every call, so
 * no proxy is kept between requests.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class UpdateDeviceService {
	Context context;
	public UpdateDeviceService(Context context) {
		this.context = context;
	}
	public interface UpdateDeviceWS {
		@PUT("/api/v5/device/{tagCode}")
		public void updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO deviceDTO, Callback<Response> callback);
		@PUT("/api/v5/device/{tagCode}")
		public Response updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO deviceDTO) throws RetrofitError;
	}
	/**
	 * Returns immediately, and the Response or the RetrofitError arrives later through the
	 * callback.
	 */
	public void put(String tagCode, DeviceDTO dto, Callback<Response> callback) {
		UpdateDeviceWS s = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceWS.class);
		s.updateDevice(tagCode, dto, callback);
	}
	public Response put(String tagCode, DeviceDTO dto) throws RetrofitError {
		UpdateDeviceWS s = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceWS.class);
		return s.updateDevice(tagCode, dto);
	}
}
