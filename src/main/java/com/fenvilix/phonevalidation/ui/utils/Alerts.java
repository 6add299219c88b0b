/*
 * Shows a non-cancelable error dialog whose single OK button, having no listener, only closes it.
 * A null activity means nothing is shown.
 */
package com.fenvilix.phonevalidation.ui.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.fenvilix.R;

public class Alerts {

    public static void showErrorDialog(Activity activity, String errorString) {

        if (activity == null) {
            return;
        }

        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(errorString)
                .setCancelable(false)
                .setPositiveButton(activity.getApplicationContext().getText(R.string.common__ok), null)
                .create()
                .show();
    }

}
