/*
 * Sends a phone number to the server through an asynchronous PUT so that the server can share a
 * download link. The constructor reads the server URL from settings once and builds the service
 * with a timeout of 60, so a later change to that URL doesn't reach an existing instance. The tag
 * code, by contrast, is read again on every send.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.upload.dto.PhoneNumber;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class InstallSmsWS {
	public static final String TAG = "InstallSmsWS";
	private final Context context;
	private final SettingsAdapter settings;
    private final InstallWSInterface service;

    public InstallSmsWS(Context ctx) {
	    this.context = ctx;
        settings = new SettingsAdapter(ctx);
        service = ServiceGenerator.createService(
                InstallWSInterface.class, ServiceConfig
                        .Create(ctx)
                        .endPoint(settings.getServerUrl())
                        .timeout(60));
    }

    /**
     * Wraps the raw number in a PhoneNumber body, and the result or the error arrives later
     * through the callback.
     */
    public void send(final String phoneNumber, Callback<String> callback) {
        PhoneNumber pn = new PhoneNumber();
        pn.number = phoneNumber;
        service.install(settings.getTagCode(), pn, callback);
    }

    interface InstallWSInterface {
        @PUT("/api/v5/device/{tagCode}/shareDownloadLink")
        void install(
                @Path("tagCode") String tagCode,
                @Body PhoneNumber data,
                Callback<String> callback
        );
    }
}
