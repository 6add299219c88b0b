/*
 * Downloads the fault codes for the current brand and announces the outcome on the Hub event bus
 * rather than through a callback. fetchFaultCodes reads the brand id from Hub settings and calls
 * GetFaultCodesWS. On success it stores the list in FaultCheckPrefs and then raises
 * IFaultCodesReceivedEvent. On failure it logs the error and raises IFaultCodesFailedEvent with a
 * readable message chosen from the error kind.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCodeDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaultCodesWS {
  private Context context;

  public FaultCodesWS( Context context) {
    this.context = context;
  }

  public void fetchFaultCodes() {
    String brand = Hub.getSettings( context ).getBrandId();
    GetFaultCodesWS getFaultCodesWS = new GetFaultCodesWS( context );
    getFaultCodesWS.getFaultCodes( brand, new Callback<List<FaultCodeDTO>>() {

      @Override
      public void success(List<FaultCodeDTO> faultCodeDTOList, Response response) {
        FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs( context );
        // The codes are stored before the event is raised, so listeners that react to
        // IFaultCodesReceivedEvent can already read them from FaultCheckPrefs.
        faultCheckPrefs.setFaultCodes( faultCodeDTOList );
        Hub hub = Hub.getInstance( context );
        hub.events().raiseEvent( IFaultCodesReceivedEvent.class );
      }

      @Override
      public void failure(RetrofitError error) {
        Log.e( FaultCodesWS.class.getSimpleName(), error.toString() );

        // The message depends only on the RetrofitError kind, such as network or HTTP, and not on
        // any response body.
        String description = ErrorResponse.getDefaultErrorString( context, error.getKind() );
        Hub hub = Hub.getInstance( context );
        hub.events().raiseEvent( IFaultCodesFailedEvent.class, description );
      }
    });
  }

  public interface IFaultCodesReceivedEvent extends IEvent { }

  public interface IFaultCodesFailedEvent extends ITypeEvent<String> { }
}
