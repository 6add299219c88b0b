/*
 * Posts a metrics payload to a per-device endpoint, reading the tag code from the hub settings and
 * building a new Retrofit service on every call. The call is synchronous and returns the raw
 * Response, and any failure reaches the caller as a thrown RetrofitError.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.upload.dto.MetricsDto;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class AnalyticsWS {

    private Context context;

    public AnalyticsWS(Context ctx) {
        this.context = ctx;
    }

    /**
     * Blocks the calling thread until the server answers or the request fails.
     */
    public Response uploadEvent(MetricsDto metricsDto) throws RetrofitError {

        String tagCode = Hub.getSettings(context).getTagCode();
        IAnalyticsService service = ServiceGenerator.createService(context, IAnalyticsService.class);

        return service.postMetrics(tagCode, metricsDto);
    }


    public interface IAnalyticsService {

        @POST("/api/metrics/v4/{tagcode}")
        Response postMetrics(
                @Path("tagcode") String tagCode,
                @Body MetricsDto data);
    }
}
