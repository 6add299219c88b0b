/*
 * Thin wrapper that sends the GET for the recommendations tied to one fault report of one device
 * and hands the parsed list to the caller's callback. The service is built on each call through
 * ServiceGenerator, with DeviceKeys made from the stored context.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RecommendationsWS {

    public interface ListRecommendationsWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tag_code}/report/{fault_report_id}/recommendations")
        void listRecommendations(@Path("tag_code") String tagCode, @Path("fault_report_id") long faultReportId, Callback<List<RecommendationDTO>> callback);

        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tag_code}/report/{fault_report_id}/recommendations")
        Callback<List<RecommendationDTO>> listRecommendations(@Path("tag_code") String tagCode, @Path("fault_report_id") long faultReportId);
    }

    private final Context context;

    public RecommendationsWS(final Context context) {
        this.context = context;
    }

    /**
     * Both arguments fill path segments. Retrofit writes the long as decimal text, so tag code
     * "A1" and report 1234 give /api/v5/faultcheck/device/A1/report/1234/recommendations.
     */
    public void fetchRecommendations(final String tagCode, final long reportId, final Callback<List<RecommendationDTO>> callback) {
        ListRecommendationsWSInterface service = ServiceGenerator.createService(context, new DeviceKeys(context), ListRecommendationsWSInterface.class);
        service.listRecommendations(tagCode, reportId, callback);
    }
}
