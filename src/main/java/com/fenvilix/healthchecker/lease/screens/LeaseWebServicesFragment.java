/*
 * Fetches the lease tests config when this part is selected, showing a progress dialog and
 * subscribing to LeaseWebServicesManager for the outcome. On success it unsubscribes and replaces
 * itself with the lease intro play. On a failure whose message is 424 it records that the
 * questions were not retrieved and moves to the status play, which then shows the ineligible
 * message. Any other failure shows a dialog that cannot be cancelled, and its OK button retries
 * the fetch.
 */
package com.fenvilix.healthchecker.lease.screens;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlow;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.lease.webservices.LeaseWebServicesManager;

import retrofit.RetrofitError;

public class LeaseWebServicesFragment extends PlayerBaseFragment implements LeaseWebServicesManager.LeaseInfoObserver
{

    public LeaseWebServicesFragment()
    {
    }


    @Override
    public void selected()
    {
        super.selected();

        loadLeaseInfo();
    }


    /**
     * Runs on every selection and on every retry, so each call shows the dialog, subscribes and
     * fetches again.
     */
    private void loadLeaseInfo()
    {

        if (isAdded() && getActivity() != null) {
            ProgressDialog.add(getActivity().getSupportFragmentManager());
        }

        // The observer is registered before fetchTestsConfig, so even a response that arrives at
        // once reaches this fragment.
        registerObserver();
        LeaseWebServicesManager.getInstance(getContext()).fetchTestsConfig();
    }


    private void registerObserver()
    {
        Log.d("LeaseWSFragment", "registerObserver()");
        LeaseWebServicesManager.getInstance(context).addObserver(this);
    }


    @Override
    public void onSuccessTestsInfoQuery()
    {
        Log.d("LeaseWSFragment", "onSuccessTestsInfoQuery()");

        if (isAdded() && getActivity() != null) {
            ProgressDialog.remove(getActivity().getSupportFragmentManager());
        }

        LeaseWebServicesManager.getInstance(context).removeObserver(this);

        getPlayer().nav().replace(new LeaseFlow().getLeaseIntroPlay(context));
    }


    @Override
    public void onFailureTestsInfoQuery(final RetrofitError error)
    {
        Log.d("LeaseWSFragment", "onFailureTestsInfoQuery() error: " + error.getMessage());
        if (isAdded() && getActivity() != null) {
            ProgressDialog.remove(getActivity().getSupportFragmentManager());
        }

        LeaseWebServicesManager.getInstance(context).removeObserver(this);

        // The message is trimmed and compared as text; a null message skips this branch and shows
        // the default error.
        if(error.getMessage() != null && error.getMessage().trim().equals("424")) {
            final LeasePrefs leasePrefs = new LeasePrefs(context);
            // Clearing this flag sends LeaseStatusFragment into its questions-ineligible branch.
            leasePrefs.setQuestionsRetrieved(false);
            Log.d("LeaseWSFragment", "onFailureTestsInfoQuery() launch lease status screen");
            getPlayer().nav().replace(new LeaseFlow().getLeaseStatusPlay(context));
        }
        else {
            // The text shown comes from the error kind, not from the message.
            showErrorDialog(ErrorResponse.getDefaultErrorString(context, error.getKind()));
        }
    }


    private void showErrorDialog(String message)
    {
        if(getActivity() == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        // OK runs loadLeaseInfo again, which shows the progress dialog and
                        // subscribes again before fetching, so each retry is a full new attempt.
                        loadLeaseInfo();
                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }
}
