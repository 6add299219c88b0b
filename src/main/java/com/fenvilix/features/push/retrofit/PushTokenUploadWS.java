package com.fenvilix.features.push.retrofit;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.concurrent.ExecutorService;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Uploads the push token with a PUT to the device record keyed by the tag code.
 */
public class PushTokenUploadWS extends UploadWSBase<PushTokenDto> {

	public interface PutSettingsInterface {
		@PUT("/api/v5/device/{tagCode}")
		Response putSettings(@Path("tagCode") String id, @Body PushTokenDto data);

		@PUT("/api/v5/device/{tagCode}")
		void putSettings(@Path("tagCode") String id, @Body PushTokenDto data, UploadWSBase.Callback<PushTokenDto> callback);
	}

	/**
	 * Runs synchronously; returns true only on HTTP 200, so any other status or a RetrofitError
	 * reports failure.
	 */
	@Override
	public boolean exec(Context context, UploadItem item) {
		PushTokenDto data = getData(item);
		ExecutorService executor = Hub.getInstance(context).executors().diskIO();
		PutSettingsInterface svc = ServiceGenerator.createService(context, new DeviceKeys(context), executor, PutSettingsInterface.class);
		try {
			Response reply = svc.putSettings(new SettingsAdapter(context).getTagCode(), data);
			// Other 2xx codes count as failure here.
			if (reply.getStatus() == 200)
				return true;
		}
		catch (RetrofitError error) {
		}
		return false;
	}

	/**
	 * The token is small, so the upload may go over any network.
	 */
	@Override
	public boolean wifiOnly() {
		return false;
	}
}
