/*
 * Uploads screen-test images as multipart POSTs to the diagnostics API under /api/v5, signing
 * requests with customer keys and using a timeout of 120. The constructor builds one service for
 * the instance. uploadImage passes the caller's tag code and callback straight through, while
 * uploadSelfie uses the tag code given to the constructor and reports the outcome to TestResultBus
 * instead of to a callback.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public class ScreenTestsWS {

    private Context context;
    private String tagCode;
    private ScreenTestUploadInterface serviceSelfie;
    private ISettings settings;

    public ScreenTestsWS(Context ctx, String tagCode) {
        context = ctx;
        settings = new DiagnosticsSettingsAdapter(context);
        this.tagCode = tagCode;

        // The endpoint is prefixed to the interface path, so uploads go to the diagnostics URL
        // plus /api/v5/diagnostics/device/{tagcode}/screen.
        ServiceConfig cfg = ServiceConfig.Create(ctx);
        serviceSelfie = ServiceGenerator.createService(ScreenTestUploadInterface.class,
                cfg.endPoint(settings.getDiagnosticsUrl() + "/api/v5")
                        .hmac(new CustomerKeys(context))
                        .header("Accept", "application/json")
                        .logLevel(RestAdapter.LogLevel.BASIC)
                        .timeout(120));
    }

    /**
     * On success the parsed ImageInfo goes to TestResultBus.onScreenResult, and on any
     * RetrofitError onScreenResultUploadFailed is called, so listeners on that bus learn the
     * outcome.
     */
    private void uploadSelfie(File file) {
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        serviceSelfie.uploadFile(tagCode, typedFile, new Callback<ImageInfo>() {

            @Override
            public void success(ImageInfo imageInfo, Response response) {
                handleResponse(imageInfo, response);
            }

            public void handleResponse(ImageInfo imageInfo, Response response) {
                TestResultBus.onScreenResult(imageInfo);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                TestResultBus.onScreenResultUploadFailed();
            }
        });
    }

    /**
     * The file is sent as the image part, and the tagcode argument, not the tag code stored in
     * this instance, fills the path.
     */
    public void uploadImage(String tagcode, File file, Callback<ImageInfo>callback) {
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        serviceSelfie.uploadFile(tagcode, typedFile, callback);
    }

    interface ScreenTestUploadInterface {
        @Multipart
        @POST("/diagnostics/device/{tagcode}/screen")
        void uploadFile(
                @Path("tagcode") String tagCode,
                @Part("image") TypedFile file, Callback<ImageInfo> cb);
    }
}
