/*
 * Shows a non-cancelable, indeterminate progress dialog with a caller-supplied message, added and
 * removed by tag through the static add and remove calls. add stores the message in a static field
 * before committing the fragment, and onCreateDialog reads that field when the dialog is built, so
 * the text shown is whatever the latest add set at build time. The fragment is retained across
 * configuration changes, and onDestroyView keeps the teardown of its dialog from reaching the
 * fragment's dismiss handling.
 */
package com.fenvilix.framework.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProgressModalDialog extends DialogFragment
{
    /**
     * add and remove both use this tag, so remove finds only dialogs that this class added.
     */
    private final static String DIALOGTAG = "PROGRESSMODALDIALOG";

    private static String mDialogMessage = "";

    /**
     * @param message -> The message to show;
     * @param mgr -> The fragment manager;
     */
    public static void add(String message, FragmentManager mgr)
    {
        final FragmentTransaction transaction = mgr.beginTransaction();

        // Set before the commit because the dialog text is read later from this static field, not
        // from the fragment instance.
        mDialogMessage = message;
        final ProgressModalDialog dialogFragment = new ProgressModalDialog();
        transaction.add(dialogFragment, DIALOGTAG);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the dialog if active.
     *
     * @param fragmentManager The fragment manager.
     */
    public static void remove(FragmentManager fragmentManager)
    {
        // Flush pending transactions so a just-added dialog can be found.
        fragmentManager.executePendingTransactions();

        final ProgressModalDialog prevProgressModalDialog = (ProgressModalDialog) fragmentManager.findFragmentByTag(DIALOGTAG);
        if (prevProgressModalDialog != null)
        {
            prevProgressModalDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set here because DialogFragment copies the cancelable flag onto the dialog after the
        // view is created, so back presses and outside touches do not close it.
        setCancelable(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        setRetainInstance(true);

        return android.app.ProgressDialog.show(getActivity(), "", mDialogMessage, true);
    }

    @Override
    public void onDestroyView()
    {

        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
        {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

}
