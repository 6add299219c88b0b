/*
 * Wraps a Retrofit interface for the three lease endpoints, each addressed under the device's tag
 * code. The constructor reads the tag code and server URL from SettingsAdapter once, then builds
 * the service with hmac keys from DeviceKeys, a timeout of 60 and the lease API base path. Every
 * call on the instance reuses those values. Each public method hands its callback straight to the
 * matching asynchronous Retrofit method.
 */
package com.fenvilix.healthchecker.lease.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseTestConfigDTO;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public class LeaseWebservices {

    private final LeaseInterface service;

    private final Context context;

    /**
     * Captured once in the constructor, so a tag-code change in settings only reaches instances
     * created afterwards.
     */
    private String tagCode;
    private SettingsAdapter settings;

    interface LeaseInterface {

        /**
         * The session id fills the second path segment, and the DTO is sent as the request body;
         * unlike the two GETs, no explicit content-type header is declared.
         */
        @POST("/{tag_code}/results/{test_result_session_id}/upgrade")
        void postUpgrade(@Path("tag_code") String tag_code, @Path("test_result_session_id") long testSessionId,
                         @Body LeaseUpgradeDTO leaseUpgradeDTO, Callback<LeaseUpgradeDTO> cb);

        @Headers("content-type:application/json")
        @GET("/{tag_code}/questions")
        void getQuestions(@Path("tag_code") String tag_code, Callback<List<Question>> cb);

        @Headers("content-type:application/json")
        @GET("/{tag_code}/config")
        void getTestsConfig(@Path("tag_code") String tag_code, Callback<LeaseTestConfigDTO> cb);
    }

    public LeaseWebservices(Context context) {
        this.context = context;

        settings = new SettingsAdapter(context);
        tagCode = settings.getTagCode();

        // Paths in LeaseInterface are appended to this base, so with tag code ABC the config
        // request goes to <server URL>/api/v5/lease/device/ABC/config.
        service = ServiceGenerator.createService(LeaseInterface.class,
                ServiceConfig.Create(context)
                        .hmac(new DeviceKeys(context))
                        .timeout(60)
                        .endPoint(settings.getServerUrl() + "/api/v5/lease/device"));
    }


    /**
     * Do a work web operation for updating the upgrade
     */
    public void submitUpgrade(LeaseUpgradeDTO leaseUpgradeDTO, long testSessionId, final Callback<LeaseUpgradeDTO> cb) {
        // The arguments are reordered to the interface's order, with the stored tag code put
        // first.
        service.postUpgrade(tagCode, testSessionId, leaseUpgradeDTO, cb);
    }


    /**
     * Do a work web operation Get/Retrieve the test configs
     */
    public void fetchTestsConfig(final Callback<LeaseTestConfigDTO> cb) {
        service.getTestsConfig(tagCode, cb);
    }

    /**
     * Do a work web operation Get/Retrieve the questions
     */
    public void fetchQuestions(final Callback<List<Question>> cb) {
        service.getQuestions(tagCode, cb);
    }

}
