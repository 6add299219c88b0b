/*
 * Runs in the background to fetch return information for the stored report and test session, then
 * records the result. onEvent reads the report id from FaultCheckPrefs and the session id from
 * DiagnosticsSettingsAdapter and passes both to GetReturnInfoWS. On success the callback writes
 * the fault flag, completion flag, reference code and expiry into the same prefs before it raises
 * IFaultResultReceivedEvent. On failure it raises IServiceFailEvent instead, with a default error
 * string chosen by the error kind.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.GetReturnInfoWS;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaultCheckEvent implements Events.IBackgroundEvent, IEvent {

    /**
     * Raised with no payload only after the prefs hold the fetched result, so listeners can read
     * it from there.
     */
    public interface IFaultResultReceivedEvent extends IEvent {
    }

    private final Events events;

    public FaultCheckEvent(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(final Context context) {
        Log.d("FaultCheck", "FaultCheckEvent called");

        final FaultCheckPrefs prefs = new FaultCheckPrefs(context);
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        long reportId = prefs.getReportId();
        long testSessionId = diagnosticsSettingsAdapter.getTestSessionId();
        GetReturnInfoWS getReturnInfoWS = new GetReturnInfoWS(context);
        getReturnInfoWS.fetchReturnInfo(reportId, testSessionId, new Callback() {

            @Override
            public void success(Object o, Response response) {
                // The cast expects GetReturnInfoWS to deliver a ReturnInfoDTO; any other body type
                // throws ClassCastException here.
                handleReturnInfo((ReturnInfoDTO) o,response);
            }

            @Override
            public void failure(RetrofitError error) {
                String errorCode = ErrorResponse.getDefaultErrorString(context, error.getKind());
                events.raiseEvent(IServiceFailEvent.class, errorCode);
            }

            public void handleReturnInfo(ReturnInfoDTO returnInfoDTO, Response response) {

                prefs.setFaultFound(returnInfoDTO.getFaultFound());
                prefs.setFaultCheckComplete(true);
                prefs.setReturnCode(returnInfoDTO.getReferenceCode());
                prefs.setExpiryDate(returnInfoDTO.getReferenceCodeExpiry());

                events.raiseEvent(IFaultResultReceivedEvent.class);
            }

        });
    }
}
