/*
 * Creates a subscription for a device by posting a CreateSubscriptionDTO to the v5
 * createsubscription route of a tag code. The response is converted to a SubscriptionSettingsDTO,
 * from which the code reads a ConfigDTO and a SubscriptionDTO. The blocking post hands the config
 * part to ConfigParser and returns only the subscription part. The callback post passes the whole
 * settings object to the caller untouched.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class CreateSubscriptionService {
	Context context;
	public CreateSubscriptionService(Context context) {
		this.context = context;
	}
	public interface CreateSubscriptionWS {
		@POST("/api/v5/device/{tag_code}/createsubscription")
		public void createSubscription(@Path("tag_code") String tag_code, @Body CreateSubscriptionDTO dto, Callback<SubscriptionSettingsDTO> callback);
		@POST("/api/v5/device/{tag_code}/createsubscription")
		public SubscriptionSettingsDTO createSubscription(@Path("tag_code") String tag_code, @Body CreateSubscriptionDTO dto) throws RetrofitError;
	}
	/**
	 * No ConfigParser step runs on this path, so the callback receives the ConfigDTO inside the
	 * settings object unparsed.
	 */
	public void post(String tag_code, CreateSubscriptionDTO dto, Callback<SubscriptionSettingsDTO> callback) {
		CreateSubscriptionWS s = ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class);
		s.createSubscription(tag_code, dto, callback);
	}
	public SubscriptionDTO post(String tag_code, CreateSubscriptionDTO dto) throws RetrofitError {
		CreateSubscriptionWS s = ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class);
		SubscriptionSettingsDTO subscriptionSettings = s.createSubscription(tag_code, dto);
		ConfigDTO configDTO = subscriptionSettings.getConfigDTO();
		// The config goes to the parser before the method returns, so the caller gets the
		// subscription only after parse has finished with the stored context.
		ConfigParser configParser = new ConfigParser(context);
		configParser.parse(configDTO);
		SubscriptionDTO subscription = subscriptionSettings.getSubscriptionDTO();
		return subscription;
	}
}
