/*
 * Fetches the device's fault-check test configuration for a tag code, stores it, and tells
 * observers the outcome. getInstance returns one shared instance. requestTestConfig builds a
 * FaultCheckTestConfigWS on this wrapper. On success it persists the list through
 * FaultCheckTestsPrefs and then calls notifySuccess; on failure it goes straight to notifyFailure.
 * Each observer in the list is called in order.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.healthchecker.faultcheck.store.FaultCheckTestsPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckTestConfigDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaultCheckTestConfigManager extends ContextWrapper {
  private static volatile FaultCheckTestConfigManager instance = null;
  private final ArrayList<FaultCheckTestConfigObserver> observers = new ArrayList<>();

  /**
   * Double-checked locking on the volatile field creates at most one instance. The context from
   * the first call becomes the wrapper's base, and contexts passed later are ignored.
   */
  public static FaultCheckTestConfigManager getInstance(Context context) {
    if (instance == null) {
      synchronized (FaultCheckTestConfigManager.class) {
        if (instance == null) {
          instance = new FaultCheckTestConfigManager(context);
        }
      }
    }
    return instance;
  }

  private FaultCheckTestConfigManager(Context context) {
    super( context );
  }

  public void requestTestConfig( String tagCode ) {
    FaultCheckTestConfigWS faultCheckTestConfigWS = new FaultCheckTestConfigWS( this );
    faultCheckTestConfigWS.getTestConfig( tagCode, new Callback<List<FaultCheckTestConfigDTO>>() {
      @Override
      public void success(List<FaultCheckTestConfigDTO> faultCheckConfigDTOs, Response response) {
        // Saving first means an observer that reads FaultCheckTestsPrefs in its success callback
        // already sees the new configs and the retrieved flag set to true.
        saveTestConfig( faultCheckConfigDTOs );
        notifySuccess( faultCheckConfigDTOs );
      }

      @Override
      public void failure(RetrofitError error) {
        notifyFailure( error );
      }
    });
  }

  private void saveTestConfig(List<FaultCheckTestConfigDTO> faultCheckConfigDTOs) {
    new FaultCheckTestsPrefs( this ).setConfigsRetrieved( true );
    new FaultCheckTestsPrefs( this ).saveConfigs( faultCheckConfigDTOs );
  }

  public void notifySuccess( List<FaultCheckTestConfigDTO> faultCheckConfigDTOs ) {
    for( FaultCheckTestConfigObserver observer : observers ) {
      observer.onSuccessFaultCheckTestConfigQuery( faultCheckConfigDTOs );
    }
  }

  public void notifyFailure( RetrofitError retrofitError ) {
    for( FaultCheckTestConfigObserver observer : observers ) {
      observer.onFailureFaultCheckTestConfigQuery( retrofitError );
    }
  }

  public interface FaultCheckTestConfigObserver {
    void onSuccessFaultCheckTestConfigQuery( List<FaultCheckTestConfigDTO> faultCheckConfigDTOs);
    void onFailureFaultCheckTestConfigQuery( RetrofitError retrofitError );
  }
}
