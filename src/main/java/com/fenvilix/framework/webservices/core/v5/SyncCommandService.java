/*
 * Fetches a PingResponseDTO from the v5 command route, with both the tag code and a command string
 * placed into the path. The only public call, post, actually issues a GET on the calling thread.
 * It goes through a proxy built by ServiceGenerator with DeviceKeys for the stored context.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class SyncCommandService {
	Context context;

	public SyncCommandService(Context context) {
		this.context = context;
	}

	public interface SyncCommandWS {
		@GET("/api/v5/device/{tagCode}/{command}/command")
		@Headers("content-type:application/json")
		public void syncCommand(@Path("tagCode") String tagCode,
				@Path("command") String command,
				Callback<PingResponseDTO> callback);

		@GET("/api/v5/device/{tagCode}/{command}/command")
		@Headers("content-type:application/json")
		public PingResponseDTO syncCommand(@Path("tagCode") String tagCode,
				@Path("command") String command)
				throws RetrofitError;
	}

	/**
	 * Blocks until the response is converted to PingResponseDTO, and lets any RetrofitError reach
	 * the caller unhandled.
	 */
	public PingResponseDTO post(String tagCode, String command)
			throws RetrofitError {
		SyncCommandWS s = ServiceGenerator.createService(context,
				new DeviceKeys(context), SyncCommandWS.class);
		return s.syncCommand(tagCode, command);
	}

}
