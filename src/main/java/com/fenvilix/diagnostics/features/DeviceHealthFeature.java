/*
 * Extends the healthchecker device-health feature for this app. On initialise it adds a
 * button-tests-only scene unless the retail trade flow resource is set. checkAndUpdateImei sends
 * the device id to the update-device service only when no IMEI is stored locally and the phone
 * permission is held. It saves the id locally only after the server call succeeds.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.diagnostics.features.registration.plays.scenes.ButtonTestWithIntroScene;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceHealthFeature extends com.fenvilix.healthchecker.feature.DeviceHealthFeature {


    /**
     * Local store for the reported IMEI, read by the empty check and written by the success
     * callback.
     */
    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;
    public DeviceHealthFeature(Context context) {
        super(context);
        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public void initialise() {
        super.initialise();

        if (!context.getResources().getBoolean(R.bool.isRetailTradeFlow)) {
            setScene("BUTTONTESTSONLY", new ButtonTestWithIntroScene());
        }
    }

    private void checkAndUpdateImei() {

        if (TextUtils.isEmpty(diagnosticsSettingsAdapter.getDeviceImei()) && PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DeviceDTO dto = new DeviceDTO();
            final String deviceId = DeviceUtils.getDeviceId(context);
            dto.setIMEI(deviceId);

            // The device is addressed by the tag code from the inherited settings adapter, not
            // from the local diagnostics adapter.
            new UpdateDeviceService(context).put(settingsAdapter.getTagCode(), dto, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Saving only on success means a failed call leaves the IMEI empty, so a later
                    // check sends it again.
                    diagnosticsSettingsAdapter.setDeviceImei(deviceId);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("TRADE", error.toString());
                }
            });
        }
    }


}
