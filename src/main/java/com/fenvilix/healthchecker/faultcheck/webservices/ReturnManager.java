/*
 * Fetches return information for a fault report, saves it to FaultCheckPrefs and passes the result
 * to registered observers. getInstance returns one shared instance. A client adds a
 * ReturnInfoObserver and calls requestReturnInfo with the report and session ids. The observer
 * then gets onSuccessReturnInfoQuery after the fault-found flag, reference code and expiry are
 * stored, or onFailureReturnInfoQuery with the Retrofit error.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReturnManager extends ContextWrapper {
  private static volatile ReturnManager instance = null;
  private final ArrayList<ReturnInfoObserver> observers = new ArrayList<>();

  /**
   * The first caller's context becomes the base of the shared instance. Later calls return the
   * same object whatever context they pass.
   */
  public static ReturnManager getInstance( Context context) {
    if( instance == null ) {
      synchronized( ReturnManager.class) {
        if( instance == null ) {
          instance = new ReturnManager( context );
        }
      }
    }
    return instance;
  }

  private ReturnManager( Context context) {
    super( context );
  }

  public void requestReturnInfo(final long faultReportId, long testResultSessionId ) {
    GetReturnInfoWS getReturnInfoWS = new GetReturnInfoWS( this );
    getReturnInfoWS.fetchReturnInfo( faultReportId, testResultSessionId, new Callback<ReturnInfoDTO>() {
      @Override
      public void success(ReturnInfoDTO returnInfoDTO, Response response) {
        // The data is saved before observers are notified, so they can read the reference code and
        // expiry from FaultCheckPrefs straight away.
        saveReturnInfo( returnInfoDTO );

        notifySuccess( returnInfoDTO );
      }

      @Override
      public void failure(RetrofitError error) {
        notifyFailure( error );
      }
    } );
  }

  private void saveReturnInfo(ReturnInfoDTO returnInfoDTO) {
    FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs( this );
    faultCheckPrefs.setFaultFound( returnInfoDTO.getFaultFound() );
    faultCheckPrefs.setReturnCode( returnInfoDTO.getReferenceCode() );
    faultCheckPrefs.setExpiryDate( returnInfoDTO.getReferenceCodeExpiry() );
  }

  public void addObserver( ReturnInfoObserver observer ) {
    // contains uses equals, so adding the same observer twice registers it once and it gets one
    // call per result.
    if( !observers.contains( observer ) ) {
      observers.add( observer );
    }
  }

  public void removeObserver( ReturnInfoObserver observer ) {
    // Removing an observer that was never added does nothing.
    if( observers.contains( observer ) ) {
      observers.remove( observer );
    }
  }

  public void notifySuccess( ReturnInfoDTO returnInfoDTO ) {
    // Callbacks run over a copy of the list, so an observer may remove itself inside one.
    for( ReturnInfoObserver observer : new ArrayList<>( observers ) ) {
      observer.onSuccessReturnInfoQuery( returnInfoDTO );
    }
  }

  public void notifyFailure( RetrofitError retrofitError ) {
    // This iterates over a snapshot for the same reason as notifySuccess.
    for( ReturnInfoObserver observer : new ArrayList<>( observers ) ) {
      observer.onFailureReturnInfoQuery( retrofitError );
    }
  }

  public interface ReturnInfoObserver {
    void onSuccessReturnInfoQuery( ReturnInfoDTO returnInfoDTO );
    void onFailureReturnInfoQuery( RetrofitError retrofitError );
  }
}
