package com.fenvilix.healthchecker.collection.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.TestUploadResponseDTO;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Uploads test results in the background. A new test session is created on the first run, and the
 * stored session is updated on later runs.
 */
public class ResultsIntentService extends JobIntentService{

    public static void enqueue(Context context, Intent work) {
        // JobIntentService needs the same job id for every enqueue of this class; 91240 identifies
        // this work.
        enqueueWork(context, ResultsIntentService.class, 91240, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        //Retrieve Test Results data
        List resultsList;
        TestResultProvider provider = new TestResultProvider(getApplicationContext());
        // Results passed in the "ResultList" extra take precedence; otherwise the provider's
        // current results are sent.
        if(intent.hasExtra("ResultList")){
            resultsList = (List) intent.getSerializableExtra("ResultList");
        }else{
            resultsList = provider.testResults();
        }

        TestResultUploadWS testResultUploadWebService = new TestResultUploadWS(this);
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(getApplicationContext());

        // A positive stored session id means an earlier upload succeeded, so results are sent as
        // an update to that session instead of creating a new one.
        if(diagnosticsSettingsAdapter.getTestSessionId() > 0){
            try{
                retrofit.client.Response uploadResponseDTO = testResultUploadWebService.updateTestResult(diagnosticsSettingsAdapter.getTestSessionId(), resultsList);
                Log.d( "ResultsIntentService", "update status: " + uploadResponseDTO.getStatus());
            } catch (RetrofitError e){
                // Network failures are logged and dropped; the job is not retried here.
                Log.e("ResultsIntentService", e.toString());
            }
        }else{
            try{
                //Upload Test Results to Server
                TestUploadResponseDTO uploadResponseDTO = testResultUploadWebService.uploadTestResults(resultsList);
                diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(getApplicationContext());
                // Storing the returned id switches later runs onto the update branch. If the
                // upload throws, the id stays unset and the next run uploads again.
                diagnosticsSettingsAdapter.setTestSessionId(uploadResponseDTO.getTestSessionId());
            } catch (RetrofitError e){
                Log.e("ResultsIntentService", e.toString());
            }
        }
    }


}
