/*
 * Sends a whole List of SettingsDTO as a single PUT body to the v5 device settings route of a tag
 * code. Each put call builds its own Retrofit proxy through ServiceGenerator with DeviceKeys from
 * the stored context and forwards the list unchanged. No size check is made, so an empty list is
 * still sent as a request.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class UpdateDeviceSettingsService {
	Context context;
	public UpdateDeviceSettingsService(Context context) {
		this.context = context;
	}
	public interface UpdateDeviceSettingsWS {
		@PUT("/api/v5/device/{tagCode}/settings")
		public void updateDevice(@Path("tagCode") String tagCode, @Body List<SettingsDTO> deviceDTO, Callback<Response> callback);
		@PUT("/api/v5/device/{tagCode}/settings")
		public Response updateDevice(@Path("tagCode") String tagCode, @Body List<SettingsDTO> deviceDTO) throws RetrofitError;
	}
	public void put(String tagCode, List<SettingsDTO> dto, Callback<Response> callback) {
		UpdateDeviceSettingsWS s = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceSettingsWS.class);
		s.updateDevice(tagCode, dto, callback);
	}
	/**
	 * This overload waits on the calling thread and returns the raw Response, leaving status and
	 * body handling to the caller.
	 */
	public Response put(String tagCode, List<SettingsDTO> dto) throws RetrofitError {
		UpdateDeviceSettingsWS s = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceSettingsWS.class);
		return s.updateDevice(tagCode, dto);
	}
}
