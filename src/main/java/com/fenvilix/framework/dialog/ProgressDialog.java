package com.fenvilix.framework.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilix.R;

public class ProgressDialog extends DialogFragment
{
    static final String PROGRESS_DIALOG = "PROGRESSDIALOG";

    /**
     * Add a Progress Dialog to the interface
     *
     * @param mgr -> The fragment manager (getSupportFragmentManager())
     */
    public static void add(FragmentManager mgr)
    {
        // The add is committed without checking for an existing tag, so calling this twice adds
        // two dialogs and remove() dismisses only the one it finds first.
        FragmentTransaction transaction = mgr.beginTransaction();
        ProgressDialog dialogFragment = new ProgressDialog();
        transaction.add(dialogFragment, PROGRESS_DIALOG);

        // Allowing state loss lets this run after onSaveInstanceState without throwing, at the
        // cost of the transaction possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Remove a Progress Dialog
     *
     * @param fragmentManager -> The fragment manager (getSupportFragmentManager())
     */
    public static void remove(FragmentManager fragmentManager)
    {
        // An add committed just before may still be pending, so pending transactions are run
        // before the lookup, unless the activity is already gone.
        if (!fragmentManager.isDestroyed())
        {
            fragmentManager.executePendingTransactions();
        }
        ProgressDialog prevProgressDialog = (ProgressDialog) fragmentManager.findFragmentByTag(PROGRESS_DIALOG);
        if (prevProgressDialog != null)
        {

            prevProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Retaining the instance keeps the fragment across configuration changes, so the dialog is
        // shown again instead of being lost.
        setRetainInstance(true);


        return android.app.ProgressDialog.show(getActivity(), "", getString(R.string.common__please_wait), true);
    }


    @Override
    public void onDestroyView()
    {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
        {
            // Clearing the dismiss message stops the retained dialog from being dismissed when its
            // view is torn down on rotation.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
