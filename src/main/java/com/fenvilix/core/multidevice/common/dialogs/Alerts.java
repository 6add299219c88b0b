/*
 * Shows modal alert dialogs from an activity using the shared AppCompat alert style. Each dialog
 * has a single OK button and cannot be cancelled, so that button is the only way to dismiss it.
 * The plain alert simply closes on OK. The subscription-failure alert uses the OK tap to resume
 * device registration: it either starts the device controller with an empty argument or raises
 * progress and device-created events.
 */
package com.fenvilix.core.multidevice.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.phonevalidation.R;

public class Alerts {

    public static void alertDialog(Activity activity, String title, String message) {

        // A null activity shows nothing and returns quietly, since both the builder and the button
        // text need it.
        if (activity == null) {
            return;
        }

        // A null title becomes empty instead of being passed on, while the message is passed as
        // given.
        if (title == null) {
            title = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.fenvilix.faultcheck.generic.R.style.AppCompatAlertDialogStyle);

        // A null click listener on the positive button means OK only dismisses the dialog.
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void subscriptionFailureAlert(PlayerActivity activity, String message) {

        if (activity == null) {
            return;
        }

        // The application context is captured for the click listener, so the settings lookup and
        // controller calls use it rather than the activity.
        Context context = activity.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.fenvilix.faultcheck.generic.R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // With no stored tag code, the device controller is started with an empty
                        // argument. Otherwise the progress event is raised first and the
                        // device-created event second, in that order.
                        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {

                            DeviceController.go(context, "");

                        } else {

                            DeviceController.events(context)
                                    .raiseEvent(IProgressEvent.class)
                                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
