/*
 * Sends the POST that asks the service to e-mail a report's recommendations to an address. The
 * caller supplies only the address and a callback. The tag code comes from Hub settings and the
 * report id from FaultCheckPrefs at the moment of sending, so the e-mail covers whichever report
 * is stored then.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.EmptyBody;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public class SendRecommendationEmailWS {

    public interface SendEmailWSInterface {
        @Headers("content-type:application/json")
        @POST("/api/v5/faultcheck/device/{tag_code}/report/{fault_report_id}/recommendations/mail/{email_address}")
        void sendEmail(@Path("tag_code") String tagCode, @Path("fault_report_id") String reportId, @Path("email_address") String emailAddress, @Body TypedOutput body, Callback<Response> callback);
    }

    private final Context context;

    public SendRecommendationEmailWS(final Context context) {
        this.context = context;
    }

    public void send(String emailAddress, final Callback<Response> callback) {
        FaultCheckPrefs prefs = new FaultCheckPrefs(context);
        // The stored report id is read on every send and turned into text for the
        // {fault_report_id} segment.
        String reportId = String.valueOf(prefs.getReportId());
        SendEmailWSInterface service = ServiceGenerator.createService(context, new DeviceKeys(context), SendEmailWSInterface.class);
        // The tag code is read from settings on each call, not cached, so the request follows
        // whatever device settings are current.
        service.sendEmail(Hub.getSettings(context).getTagCode(), reportId, emailAddress, EmptyBody.INSTANCE, callback);
    }
}
