/*
 * Thin wrapper that sends the GET for a brand's threshold list and hands the parsed list to the
 * caller's callback. Unlike the device endpoints in this package, its service is built with a
 * GlobalKeys instance rather than DeviceKeys made from the context.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RecommendationThresholdsWS {

    /**
     * The path value is bound from a parameter named tagCode, but it fills the {brand_id} segment.
     */
    public interface ListRecommendationThresholdsWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/customer/{brand_id}/thresholds")
        void listRecommendationThresholds(@Path("brand_id") String tagCode, Callback<List<RecommendationThresholdDTO>> callback);

        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/customer/{brand_id}/thresholds")
        Callback<List<RecommendationThresholdDTO>> listRecommendations(@Path("brand_id") String tagCode);
    }

    private final Context context;

    public RecommendationThresholdsWS(final Context context) {
        this.context = context;
    }

    /**
     * brandId goes into the first method's tagCode parameter, so a brand id of 7 gives
     * /api/v5/faultcheck/customer/7/thresholds. A new service is created for each call.
     */
    public void fetchThresholds(final String brandId, final Callback<List<RecommendationThresholdDTO>> callback) {
        ListRecommendationThresholdsWSInterface service = ServiceGenerator.createService(context, new GlobalKeys(), ListRecommendationThresholdsWSInterface.class);
        service.listRecommendationThresholds(brandId, callback);
    }
}
