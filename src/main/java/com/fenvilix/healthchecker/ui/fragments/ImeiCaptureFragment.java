/*
 * Collects the device IMEI on a player page: tapping confirm calls
 * HealthCheckDeviceIdentifier.captureAndUploadIMEI and advances the player, and if that throws
 * NoPermissionException it requests the PHONE permission instead. The answer comes back through
 * onRequestPermissionsResult, which retries the capture when granted, explains and asks again when
 * Android still allows a rationale, or offers the app settings screen when it does not. The
 * confirm button is disabled while a capture runs and is re-enabled on failure or when the page is
 * selected again.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.device.HealthCheckDeviceIdentifier;
import com.fenvilix.healthchecker.device.NoPermissionException;

public class ImeiCaptureFragment extends PlayerBaseFragment {
    /**
     * Kept as a field so selected() can re-enable it when the page is shown again.
     */
    private View confirmBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_imei_capture, container, false);

        confirmBtn = rootView.findViewById(R.id.confirmIdBtn);

        if(confirmBtn != null){
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling first stops repeated taps from starting a second capture while
                    // this one runs.
                    confirmBtn.setEnabled(false);
                    try {
                        HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
                        getPlayer().nav().goNext();
                    } catch (NoPermissionException e) {
                        PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});
                        // Re-enabled so the user can tap again once the permission has been
                        // decided.
                        confirmBtn.setEnabled(true);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void selected() {
        super.selected();
        if (confirmBtn != null) {
            confirmBtn.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays come back when the request is interrupted, and a null activity means the
        // fragment is detached, so there is nothing to act on.
        if (permissions.length == 0 || grantResults.length == 0 || getActivity() == null) {
            return;
        }

        // Only the first result is inspected, and only when it is the phone-state permission.
        if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A NoPermissionException here is only logged, leaving the user on this page.
                    HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
                    getPlayer().nav().goNext();
                } catch (NoPermissionException e) {
                    e.printStackTrace();
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                showPhonePermissionDialog();
            } else {
                showGoToSettingsDialog();
            }
        }
    }

    private void showPhonePermissionDialog() {
        if (getActivity() == null) return;

        // Not cancelable, so the user must press OK, which repeats the permission request.
        new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__permission_required_title))
                .setMessage(context.getString(R.string.health_checker__imei_permission_dialog))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showGoToSettingsDialog() {
        if (getActivity() == null) return;

        new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(context.getString(R.string.health_checker__phone_permission_always_denied))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the details-settings
                        // action open this app's own settings page.
                        settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton(context.getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //shuts down the player
                        getPlayer().nav().shutDown();
                    }
                })
                .create()
                .show();
    }
}
