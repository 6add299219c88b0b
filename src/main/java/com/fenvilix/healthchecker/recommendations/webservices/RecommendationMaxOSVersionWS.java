/*
 * Thin wrapper that sends the GET for a device's maximum OS version, chosen by tag code, and hands
 * the parsed reply to the caller's callback. ServiceGenerator builds the Retrofit interface on
 * each call, using DeviceKeys made from the stored context.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RecommendationMaxOSVersionWS {

    public interface ListRecommendationMaxOSVersionWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tag_code}/os")
        void getRecommendationMaxOSVersion(@Path("tag_code") String tagCode, Callback<RecommendationMaxOSVersionDTO> callback);

        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tag_code}/os")
        Callback<RecommendationMaxOSVersionDTO> getRecommendationMaxOSVersion(@Path("tag_code") String tagCode);
    }

    /**
     * Held for this object's lifetime and used both to build the service and to build its
     * DeviceKeys.
     */
    private final Context context;

    public RecommendationMaxOSVersionWS(final Context context) {
        this.context = context;
    }

    public void fetchMaxOSVersion(final String tagCode, final Callback<RecommendationMaxOSVersionDTO> callback) {
        // A fresh service and fresh DeviceKeys are created for every fetch, so nothing is shared
        // between calls.
        ListRecommendationMaxOSVersionWSInterface service = ServiceGenerator.createService(context, new DeviceKeys(context), ListRecommendationMaxOSVersionWSInterface.class);
        service.getRecommendationMaxOSVersion(tagCode, callback);
    }
}
