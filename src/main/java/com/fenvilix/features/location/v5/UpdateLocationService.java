package com.fenvilix.features.location.v5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;

import java.util.Date;

/**
 * Takes the device's last known location and queues it for upload; the upload queue sends it
 * through SendLocationService. Callers decide whether the user agreed to location reporting.
 */
public class UpdateLocationService extends JobIntentService {
    private static final String logTag = "UpdateLocationService";

    /**
     * Job id of this service; LocationPrefService uses 4200 and PingIntentService 4201.
     */
    static final int JOB_ID = 4202;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UpdateLocationService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Context context = getApplicationContext();

        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            return;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(logTag, "No location permission");
            return;
        }

        Location location = getLastKnownLocation(context);
        if (location == null) {
            Log.d(logTag, "No last known location");
            return;
        }

        LocationDTO locationDTO = new LocationDTO();
        locationDTO.setLatitude(location.getLatitude());
        locationDTO.setLongitude(location.getLongitude());
        locationDTO.setAccuracy(location.getAccuracy());
        locationDTO.setTimestamp(new Date(location.getTime()));

        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, locationDTO);
    }

    /**
     * Returns the most recent fix among the enabled providers this app may use, or null.
     */
    @SuppressWarnings("MissingPermission")
    private Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.d(logTag, "No permission for provider " + provider);
            }
        }
        return best;
    }
}
