/*
 * Reads a SubscriptionDTO from the server in one of two ways: by subscription id on the v5
 * subscription route, or by device tag code on the device subscription route. The get overloads
 * build the proxy with GlobalKeys, which takes no context, while the getSub overloads use
 * DeviceKeys for the stored context. Every call creates a fresh proxy of the one GetSubscriptionWS
 * interface through ServiceGenerator and sends a GET with a JSON content-type header.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetSubscriptionService {
	Context context;
	public GetSubscriptionService(Context context) {
		this.context = context;
	}
	public interface GetSubscriptionWS {
		@GET("/api/v5/subscription/{SubscriptionId}")
		@Headers("content-type:application/json")
		public void getSubscription(@Path("SubscriptionId") String SubscriptionId, Callback<SubscriptionDTO> callback);
		@GET("/api/v5/subscription/{SubscriptionId}")
		@Headers("content-type:application/json")
		public SubscriptionDTO getSubscription(@Path("SubscriptionId") String SubscriptionId) throws RetrofitError;
		
		
		/**
		 * This route ends in a slash, which stays in the request path, so removing it would change
		 * the URL that is sent.
		 */
		@GET("/api/v5/device/{tagCode}/subscription/")
		@Headers("content-type:application/json")
		public void getSubscriptionWithTagcode(@Path("tagCode") String tagCode, Callback<SubscriptionDTO> callback);
		@GET("/api/v5/device/{tagCode}/subscription/")
		@Headers("content-type:application/json")
		public SubscriptionDTO getSubscriptionWithTagcode(@Path("tagCode") String tagCode) throws RetrofitError;
	}
	public void get(String SubscriptionId, Callback<SubscriptionDTO> callback) {
		GetSubscriptionWS s = ServiceGenerator.createService(context, new GlobalKeys(), GetSubscriptionWS.class);
		s.getSubscription(SubscriptionId, callback);
	}
	/**
	 * Blocking lookup by subscription id. The id fills {SubscriptionId} in the path, and any
	 * RetrofitError is thrown to the caller.
	 */
	public SubscriptionDTO get(String SubscriptionId) throws RetrofitError {
		GetSubscriptionWS s = ServiceGenerator.createService(context, new GlobalKeys(), GetSubscriptionWS.class);
		return s.getSubscription(SubscriptionId);
	}
	
	// DEVICE SIDE
	public void getSub(String tagCode, Callback<SubscriptionDTO> callback) {
		GetSubscriptionWS s = ServiceGenerator.createService(context, new DeviceKeys(context), GetSubscriptionWS.class);
		s.getSubscriptionWithTagcode(tagCode, callback);
	}
	public SubscriptionDTO getSub(String tagCode) throws RetrofitError {
		GetSubscriptionWS s = ServiceGenerator.createService(context, new DeviceKeys(context), GetSubscriptionWS.class);
		return s.getSubscriptionWithTagcode(tagCode);
	}
}
