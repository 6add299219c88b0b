/*
 * Sends the user's fault report in the background and stores the report id that the server
 * returns. onEvent builds a FaultReportDTO from the description, selected code and purchase date
 * held in FaultCheckPrefs, then hands it to SendFaultReportWS. On success the id is saved back
 * into the same prefs, where FaultCheckEvent later reads it, and IFaultReportSentEvent is raised.
 * On failure IServiceFailEvent carries a message.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.SendFaultReportWS;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaultReportEvent implements Events.IBackgroundEvent, IEvent {

    final Events events;
    Context context;

    public interface IFaultReportSentEvent extends IEvent{}

    public FaultReportEvent(Events events){
        this.events = events;
    }

    @Override
    public void onEvent(Context context) {

        // The application context is stored instead of the caller's, because the callbacks read
        // this field when they build error messages.
        this.context = context.getApplicationContext();

        FaultReportDTO faultReportDTO = new FaultReportDTO();
        final FaultCheckPrefs prefs = new FaultCheckPrefs(this.context);

        faultReportDTO.setDescription(prefs.getFaultDesc());
        faultReportDTO.setFaultCode(prefs.getSelectedCode());
        faultReportDTO.setPurchaseDate(prefs.getPurchaseDate());

         SendFaultReportWS sendFaultReportWS = new SendFaultReportWS(this.context);

        sendFaultReportWS.sendFaultReport(faultReportDTO, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleReportId((FaultReportID) o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                String errorCode = "";

                // Server codes 570, 571 and 572 map to messages for an invalid fault code,
                // description and purchase date; any other code falls back to the default string
                // for the error kind.
                switch(ErrorResponse.getErrorCode(error)) {
                    case "570":
                        errorCode = FaultReportEvent.this.context.getString(R.string.fault_check__fault_code_invalid);
                        break;
                    case "571":
                        errorCode = FaultReportEvent.this.context.getString(R.string.fault_check__description_invalid);
                        break;
                    case "572":
                        errorCode = FaultReportEvent.this.context.getString(R.string.fault_check__purchase_date_invalid);
                        break;
                    default:
                        errorCode = ErrorResponse.getDefaultErrorString(FaultReportEvent.this.context, error.getKind());
                        break;
                }

                events.raiseEvent(IServiceFailEvent.class, errorCode);

            }

            public void handleReportId(FaultReportID faultReportIDDTO, Response response) {

                // A null body skips storing the id but still raises IFaultReportSentEvent, so any
                // earlier report id stays in prefs.
                if (faultReportIDDTO != null)
                    prefs.setReportId(faultReportIDDTO.getId());


                events.raiseEvent(IFaultReportSentEvent.class);
            }


        });

    }
}
