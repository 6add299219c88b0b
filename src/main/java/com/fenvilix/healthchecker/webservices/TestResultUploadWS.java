/*
 * Sends diagnostic test results to the server through blocking Retrofit calls. uploadTestResults
 * posts the full result list under this device's tag code, read from Hub settings, and returns the
 * parsed response. updateTestResult puts a list against an existing result id. Each call creates
 * its service with device keys, and failures surface as RetrofitError. Both calls block, so they
 * must run off the main thread.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.webservices.dto.TestUploadResponseDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public class TestResultUploadWS {

    private Context context;

    public TestResultUploadWS(Context context) {
        this.context = context;
    }

    /**
     * Each endpoint has a blocking form and a callback form that share one URL; this class uses
     * only the blocking forms.
     */
    public interface TestUploadService {

        @POST("/api/v5/diagnostics/device/{tag_code}/results")
        TestUploadResponseDTO uploadAllResults(@Path("tag_code") String tagCode, @Body List<TestResult> results);

        @POST("/api/v5/diagnostics/device/{tag_code}/results")
        void uploadAllResults(@Path("tag_code") String tagCode, @Body List<TestResult> results, Callback<TestUploadResponseDTO> responseDTOCallback);

        @PUT("/api/v5/diagnostics/results/{test_result_id}")
        Response updateResults(@Path("test_result_id") long testResultId, @Body List<TestResult> results);

        @PUT("/api/v5/diagnostics/results/{test_result_id}")
        void updateResults(@Path("test_result_id") long testResultId, @Body List<TestResult> results, Callback<Response> responseCallback);
    }

    public TestUploadResponseDTO uploadTestResults(List<TestResult> results) throws RetrofitError {

        TestUploadService service = ServiceGenerator.createService(context, new DeviceKeys(context), TestUploadService.class);
        String tagCode = Hub.getSettings(context).getTagCode();

        return service.uploadAllResults(tagCode, results);
    }

    /**
     * testSessionId is sent as the test_result_id path segment, and the raw Response is returned
     * without parsing.
     */
    public Response updateTestResult(long testSessionId, List<TestResult> results) throws RetrofitError {

        TestUploadService service = ServiceGenerator.createService(context, new DeviceKeys(context), TestUploadService.class);
        return service.updateResults(testSessionId, results);
    }
}
