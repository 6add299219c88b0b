/*
 * Sends the user's location-tracking consent to the server as a device setting, as background work
 * queued through JobIntentService. onHandleWork reads the tag code and the consent flag from the
 * hub settings. It wraps the flag in a one-item settings list and PUTs it for that tag code.
 */
package com.fenvilix.framework.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceSettingsService;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class LocationPrefService extends JobIntentService {
  public LocationPrefService() {
  }

  public static void enqueueWork(Context context, Intent intent) {
    // JobIntentService requires job id 4200 to stay the same for every enqueue of this class.
    enqueueWork(context, LocationPrefService.class, 4200, intent);
  }

  protected void onHandleWork (Intent intent) {
    Context context = getApplicationContext();

    String tagCode = Hub.getSettings(context).getTagCode();
    // Without a tag code there is no device to update, so the work ends without sending a request.
    if(TextUtils.isEmpty(tagCode))
      return;

    boolean isTracking = Hub.getSettings(context).getLocationAgreed();
    List<SettingsDTO> settings = createLocationSettings(isTracking);
    try {
      UpdateDeviceSettingsService updateLocationPref = new UpdateDeviceSettingsService(context);
      int status = updateLocationPref.put(tagCode, settings).getStatus();
      Log.d("UpdateLocPref", "Status " + status);
    } catch (RetrofitError e) {
      Log.e("UpdateLocPref", e.toString());
    }
  }

  /**
   * For example, consent true yields one setting with component General, feature Location and on
   * set to true.
   */
  private List<SettingsDTO> createLocationSettings(boolean locationAgreed) {
    SettingsDTO setting = new SettingsDTO();
    setting.setComponent("General");
    setting.setFeature("Location");
    setting.setOn(locationAgreed);
    List<SettingsDTO> settings = new ArrayList<SettingsDTO>();
    settings.add(setting);
    return settings;
  }
}
