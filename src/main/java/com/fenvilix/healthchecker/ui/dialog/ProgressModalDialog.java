package com.fenvilix.healthchecker.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment that displays a progress dialog with a message. This typically should only
 * be added while a user blocking event is processing, calling methods such as @see remove(FragmentManager fm)
 * of @see add(String dialogMessage, FragmentManager fm) to remove and ensure it is only visible for the
 * timing required.
 */
public class ProgressModalDialog extends DialogFragment {
    /**
     * The message is static so the fragment can be created with no arguments, and every instance
     * shows the last message passed to add.
     */
    private static String mDialogMessage = "";

    /**
     * Convenience method that adds/commits this fragment to the applications fragment manager
     *
     * @param message A message to display in the dialog
     * @param fm FragmentManager used to add and commit.
     */
    public static void add(String message, FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        // The message has to be set before the transaction commits, because onCreateDialog reads
        // it when the dialog is built.
        mDialogMessage = message;
        transaction.add(new ProgressModalDialog(), "PROGRESSMODALDIALOG");
        // commitAllowingStateLoss lets this run after the host has saved its state. The cost is
        // that the add can be lost if the host is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Convenience method that removes this fragment from the applications fragment manager
     *
     * @param fm FragmentManager used to find the fragment
     */
    public static void remove(FragmentManager fm) {
        // The lookup uses the same tag as add. If add was called more than once, only the fragment
        // this call finds is dismissed.
        ProgressModalDialog fragment = (ProgressModalDialog) fm.findFragmentByTag("PROGRESSMODALDIALOG");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment is retained across configuration changes, so the same dialog fragment stays
        // on screen while the host is recreated.
        setRetainInstance(true);
        ProgressDialog dialog =  new ProgressDialog(getActivity());
        dialog.setMessage(mDialogMessage);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by the back key or by a touch outside it, so it only goes
        // away through remove.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();

        // With a retained instance, the dialog's dismiss message is cleared before the view is
        // torn down. Without this, the dialog would be dismissed when the host is recreated.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
