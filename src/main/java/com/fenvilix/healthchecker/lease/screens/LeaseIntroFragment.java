/*
 * Starts the lease test run from an intro screen and reacts when the run finishes. Continue asks
 * for the accounts permission first and launches the all-tests play once it is granted, either
 * straight from the click or from the permission result. Before launching, a receiver for the
 * TESTS_COMPLETE broadcast is registered. When it fires, it marks the tests completed in
 * LeasePrefs, shows a progress dialog and asks LeaseWebServicesManager to submit the upgrade. The
 * observer callbacks then hide the dialog, unsubscribe, and either move on to the status play or
 * show an error.
 */
package com.fenvilix.healthchecker.lease.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlow;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.lease.webservices.LeaseWebServicesManager;

import retrofit.RetrofitError;

public class LeaseIntroFragment extends PlayerBaseFragment implements LeaseWebServicesManager.LeaseInfoObserver
{
    View rootView;
    /**
     * Static, so the guard is shared by every instance of this fragment. It stays true from launch
     * until the completion broadcast or onResume clears it.
     */
    private static volatile boolean launchInProgress;
    /**
     * Holds at most one receiver; registerTestsCompleteReceiver unregisters the previous one
     * before replacing it.
     */
    private BroadcastReceiver testsCompleteReceiver;


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.lease_intro_fragment, container, false);

        final Button continueButton = (Button) rootView.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Without the permission nothing launches here; the launch happens in
                // onRequestPermissionsResult once the user grants it.
                if(!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                    Log.d("LeaseIntroFragment", "Does not have Accounts permission.");
                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[] {UserPermission.ACCOUNTS});
                }
                else {
                    Log.d("LeaseIntroFragment", "Has Accounts permission, launch the tests");
                    launchAllTestsPlay();
                }
            }
        });

        return rootView;
    }


    @Override
    public void selected()
    {
        super.selected();

        Log.d("LeaseIntroFragment", "selected()");

        // Subscribes on every selection, before any test run, so this fragment is already
        // listening when the upgrade submitted by the receiver completes.
        registerObserver();
    }


    @Override
    public void unSelected()
    {
        super.unSelected();

        // Unselecting drops the completion receiver, so a run that finishes while another part is
        // selected does not mark the tests completed or submit the upgrade through this fragment.
        unregisterTestsCompleteReceiver(context);
    }


    private void registerObserver()
    {
        Log.d("LeaseIntroFragment", "registerObserver()");
        LeaseWebServicesManager.getInstance(context).addObserver(this);
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the permission again rather than reading grantResults, so any result that leaves
        // the permission granted triggers a launch.
        if(PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS))
            launchAllTestsPlay();
    }


    private void launchAllTestsPlay()
    {
        Log.d("LeaseIntroFragment", "launchAllTestsPlay() isLaunchTestsPlay: " + launchInProgress);

        // Example: a double tap calls this twice; the first call sets the flag and launches, and
        // the second finds the flag true and does nothing.
        if (!launchInProgress) {
            launchInProgress = true;

            // The receiver is registered before the play starts, so a completion broadcast sent
            // during the play always has a listener.
            registerTestsCompleteReceiver();

            PlayerActivity.run(context, new LeaseFlow().getAllTestsPlay(context));
        }
    }


    private void registerTestsCompleteReceiver()
    {
        final IntentFilter intentFilter = new IntentFilter("com.fenvilix.healthchecker.TESTS_COMPLETE");
        // Without this step a second registration would leave the older receiver registered
        // alongside the new one.
        if (testsCompleteReceiver != null)
            unregisterTestsCompleteReceiver(context);
        testsCompleteReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                Log.d("LeaseIntroFragment", "onReceive()");

                // Uses the context handed to onReceive rather than the fragment's field.
                LeasePrefs leasePrefs = new LeasePrefs(context);
                leasePrefs.setTestsCompleted(true);

                // The receiver unregisters itself on the first broadcast, so each run records
                // completion and submits only once.
                unregisterTestsCompleteReceiver(context);

                launchInProgress = false;

                // The dialog is added only while the fragment is attached; it is removed in
                // onSuccessTestsInfoQuery or onFailureTestsInfoQuery.
                if(isAdded() && getActivity() != null)
                    ProgressDialog.add(getActivity().getSupportFragmentManager());

               // The outcome of this submission comes back through the LeaseInfoObserver callbacks
               // below, which this fragment subscribed to in selected().
               LeaseWebServicesManager.getInstance(context).submitUpgrade();
            }
        };

        context.registerReceiver(testsCompleteReceiver, intentFilter);
    }


    private void unregisterTestsCompleteReceiver(final Context context)
    {
        try
        {
            // unregisterReceiver throws when the receiver is not registered, for example when
            // unSelected runs with no test in progress. The exception is only printed, so callers
            // can call this at any time.
            context.unregisterReceiver(testsCompleteReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Coming back to this fragment clears the guard, so Continue can start a new run even if
        // no completion broadcast arrived.
        if(launchInProgress)
            launchInProgress = false;
    }


    @Override
    public void onSuccessTestsInfoQuery() 
    {
        if (isAdded() && getActivity() != null) {
            ProgressDialog.remove(getActivity().getSupportFragmentManager());
        }

        // Unsubscribes after the first response; selected() subscribes again the next time this
        // part is shown.
        LeaseWebServicesManager.getInstance(context).removeObserver(this);

        final LeasePrefs leasePrefs = new LeasePrefs(context);
        Log.d("LeaseIntroFragment", "onSuccessTestsInfoQuery() confirmationId: "+leasePrefs.getConfirmationId());
        // A non-empty stored confirmation id replaces this part with the status play. A null or
        // empty id starts the tests again, still subject to the launchInProgress guard.
        if(!TextUtils.isEmpty(leasePrefs.getConfirmationId())) {
            Log.d("LeaseIntroFragment", "onSuccessTestsInfoQuery() launch lease status screen");
            getPlayer().nav().replace(new LeaseFlow().getLeaseStatusPlay(context));
        }
        else {
            Log.d("LeaseIntroFragment", "onSuccessTestsInfoQuery() launchAllTestsPlay()");
            launchAllTestsPlay();
        }
    }
    

    @Override
    public void onFailureTestsInfoQuery(final RetrofitError error)
    {
        if (isAdded() && getActivity() != null) {
            ProgressDialog.remove(getActivity().getSupportFragmentManager());
        }

        LeaseWebServicesManager.getInstance(context).removeObserver(this);

        // Shows the error's own message, whereas LeaseWebServicesFragment maps the error kind to a
        // default string.
        showErrorDialog(error.getMessage());
    }
    
    
    private void showErrorDialog(String message)
    {
        // A detached fragment has no activity to host the dialog, so the message is dropped.
        if(getActivity() == null) {
            return;
        }
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle);
        // The dialog cannot be cancelled, so only OK closes it, and OK only dismisses without
        // retrying.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.dismiss();

                    }
                });

        builder.create().show();
    }
}
