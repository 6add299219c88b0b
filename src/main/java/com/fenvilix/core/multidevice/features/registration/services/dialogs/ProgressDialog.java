/*
 * Shows and hides an indeterminate progress spinner as a DialogFragment held in a fragment manager
 * under the tag "PROGRESSDIALOG". add builds an instance, optionally carrying a message in its
 * arguments, and commits it. remove finds the fragment by that same tag and dismisses it. The
 * message is read back when the dialog is created, and a please-wait string is used when there is
 * none.
 */
package com.fenvilix.core.multidevice.features.registration.services.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.fenvilix.faultcheck.generic.R;

public class ProgressDialog extends DialogFragment {

    public static void add(FragmentManager fm) {
        add(fm, "");
    }

    public static void add(FragmentManager fm, String message) {
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(ProgressDialog.newDialogInstance(message), "PROGRESSDIALOG");
        // Allowing state loss lets the spinner be added even after the activity has saved its
        // state, though the transaction can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void remove(FragmentManager fm) {
        // This uses the same tag as add, and if add ran twice only the fragment this lookup
        // returns is dismissed.
        final ProgressDialog progressDialog = (ProgressDialog) fm.findFragmentByTag("PROGRESSDIALOG");

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private static ProgressDialog newDialogInstance(String message) {
        final ProgressDialog progressDialog = new ProgressDialog();
        // A null or empty message sets no arguments, so onCreateDialog falls back to the default
        // text, which is the case add(fm) reaches.
        if (!TextUtils.isEmpty(message)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialogText", message);
            progressDialog.setArguments(bundle);
        }
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment and its spinner across configuration changes
        // such as rotation, and onDestroyView checks this flag.
        setRetainInstance(true);

        final String dialogMessage;
        if (getArguments() != null && getArguments().containsKey("dialogText")) {
            dialogMessage = getArguments().getString("dialogText");
        } else {
            dialogMessage = getString(R.string.common__please_wait);
        }

        // The true argument makes the dialog indeterminate, a spinner with no progress value.
        return android.app.ProgressDialog.show(getActivity(), "", dialogMessage, true);
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed
        final Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
