package com.fenvilix.healthchecker.device;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

/**
 * Reads the device IMEI and hands it to a background job for upload.
 */
public class HealthCheckDeviceIdentifier {
    /**
     * Schedule upload of retrieved IMEI to the portal.
     *
     * @param context Context of application calling this method, used to schedule job
     * @param imei    String representation of retrieved IMEI
     */
    public static void uploadIMEIToInhancePortal(Context context, String imei) {
        // The application context is used, so the queued job does not hold on to the caller's
        // context.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, ImeiUploadService.class);
        // The "imei" extra key must match the one read in ImeiUploadService.onHandleWork.
        intent.putExtra("imei", imei);
        ImeiUploadService.enqueueUpload(appContext, intent);
    }

    /**
     * Retrieve device IMEI, upload if permission has been granted.
     *
     * @param context Context of application calling this method, used for permission check and
     *                retrieval via the framework library
     * @throws NoPermissionException if phone state permission was not granted
     */
    public static void captureAndUploadIMEI(Context context) throws NoPermissionException {
        // Throws NoPermissionException before reading anything if the PHONE permission is missing,
        // so callers must handle that case. When the permission is granted, the read IMEI is
        // passed on as is; an empty value is rejected later by the upload job.
        Context appContext = context.getApplicationContext();
        if (PermissionHelper.hasPermission(appContext, UserPermission.PHONE)) {
            String imei = DeviceUtils.getDeviceIMEI(appContext);
            uploadIMEIToInhancePortal(appContext, imei);
        } else {
            throw new NoPermissionException("No phone state permission");
        }
    }
}
