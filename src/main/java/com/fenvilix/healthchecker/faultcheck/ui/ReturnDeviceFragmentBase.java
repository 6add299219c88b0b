/*
 * Drives a return-device screen inside a player flow. It picks one of five ReturnState values from
 * four inputs: Google sign-in status, the accounts permission, the Android version and a stored
 * account-check flag. Depending on the state, it shows the return code and expiry, shows sign-out
 * instructions, shows a permission snackbar, or replaces the play with the expired-return play.
 * refreshReturnState runs resolveReturnState and then updateUiForState, and it is triggered from
 * onResume, from selected() and after a successful Google account check. Sign-out status is
 * reported to the fault web service on first entry and again on each state update.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.ExpiredReturnPlay;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclass layouts must contain the six return* TextViews looked up in onCreateView, and
 * subclasses supply the strings and analytics events declared abstract below.
 */
public abstract class ReturnDeviceFragmentBase extends PlayerBaseFragment {

    private static final String TAG = "ReturnDeviceFragment";

    // Request code for the Play Services authorization activity
    private static final int REQUEST_AUTHORIZATION = 202;

    private TextView titleView;
    private TextView textAndCodeView;
    private TextView validUntilView;
    private TextView instructionsTitleView;
    private TextView instructionsBodyView;
    private TextView actionView;

    /**
     * Set when any requested permission comes back not granted, and never reset in this class.
     * Once set, the NOACCOUNTSPERMISSION state builds the always-denied snackbar instead of the
     * request snackbar.
     */
    private boolean accountsPermissionDenied = false;
    /**
     * Null until resolveReturnState first runs. updateUiForState switches on it, so it must be
     * resolved first, which refreshReturnState does.
     */
    private ReturnState returnState = null;

    protected enum ReturnState {
        RETURN_RETRIEVED, GOOGLE_NOT_SIGNED_OUT, EXPIRED, NOACCOUNTSPERMISSION, GOOGLEACCOUNTACCESS
    }

    /**
     * Holds the stored first-time flag as read at view creation, and gates the one-time sign-out
     * report.
     */
    private boolean checkPending = true;

    /**
     * Kept so that unSelected can dismiss whichever snackbar the NOACCOUNTSPERMISSION state last
     * built, and so its click listener can dismiss it.
     */
    private Snackbar snackbar;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(getLayoutResId(), container, false);

        // The first-time flag is read and then cleared at once, so the sign-out report below runs
        // only while the stored flag is still set, not on later view recreations.
        checkPending = new FaultCheckPrefs(context).getFirstTimeInReturnScreen();


        if (checkPending) {
            new FaultCheckPrefs(context).setFirstTimeInReturnScreen(false);

            // Without the accounts permission nothing is reported here. The report can still come
            // later: granting the permission starts startGoogleAccountCheck, which calls
            // checkGoogleSignedOut.
            if (PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                checkGoogleSignedOut();
            }
        }


        titleView = (TextView) view.findViewById(R.id.returnTitle);
        titleView.setText(getTitle());

        textAndCodeView = (TextView) view.findViewById(R.id.returnTextAndCode);
        validUntilView = (TextView) view.findViewById(R.id.returnValidUntil);
        instructionsTitleView = (TextView) view.findViewById(R.id.returnInstructionsTitle);
        actionView = (TextView) view.findViewById(R.id.returnAction);
        instructionsBodyView = (TextView) view.findViewById(R.id.returnInstructionsBodyText);

        // Every content view starts hidden, and refreshReturnState decides which ones to show once
        // the state is known.
        hideAllViews();

        return view;
    }

    /**
     * Reports whether or not the user is signed out of Google
     */
    private void checkGoogleSignedOut() {

        // The before and after keys get the same value here, and updateUiForState sends the after
        // key again each time it resolves a state.
        if (UsageSummaryManager.isGoogleSignedOut(context)) {
            new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-before", "TRUE");
            new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-after", "TRUE");

        } else {
            new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-before", "FALSE");
            new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-after", "FALSE");
        }

    }

    @Override
    public void selected() {
        AnalyticsSender.sendEvent(context, getSelectedAnalyticsEvent());

        super.selected();
        // Calling onResume directly reruns refreshReturnState now that isSelected() holds. Only a
        // selected page fills in the return code and expiry, so a resolve that ran earlier on an
        // unselected page showed nothing.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshReturnState();
    }

    /**
     * Runs only in RETURN_RETRIEVED. Besides sending analytics, it makes the code and expiry views
     * visible again after hideAllViews. The final event depends on the stored fault-found flag:
     * the FF event if a fault was found, the NFF event otherwise.
     */
    private void reportSignedOutAnalytics() {
        textAndCodeView.setVisibility(View.VISIBLE);
        validUntilView.setVisibility(View.VISIBLE);

        AnalyticsSender.sendEvent(context, getScreenAnalyticsEvent());
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULT_PIN_PATTERN_DISABLED);
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULT_GOOGLE_SIGNED_OUT);

        if (new FaultCheckPrefs(context).getFaultFound()) {
            AnalyticsSender.sendEvent(
                    context, HealthAnalyticsEvent.FAULTCHECK_FF_GOOGLE_SIGNED_OUT);
        } else {
            AnalyticsSender.sendEvent(
                    context, HealthAnalyticsEvent.FAULTCHECK_NFF_GOOGLE_SIGNED_OUT);
        }
    }

    private void setInstructionsTitle(final String title) {
        // Blank or whitespace-only text, such as "  ", hides the view instead of leaving an empty
        // gap. The title must not be null.
        if (title.trim().equalsIgnoreCase("")) {
            instructionsTitleView.setText("");
            instructionsTitleView.setVisibility(View.GONE);
        } else {
            instructionsTitleView.setText(title);
            instructionsTitleView.setVisibility(View.VISIBLE);
        }
    }

    private void setInstructionsBody(final String body) {
        // Same blank-hides rule as setInstructionsTitle, applied to the body view.
        if (body.trim().equalsIgnoreCase("")) {
            instructionsBodyView.setText("");
            instructionsBodyView.setVisibility(View.GONE);
        } else {
            instructionsBodyView.setText(body);
            instructionsBodyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllViews() {
        instructionsTitleView.setVisibility(View.GONE);
        instructionsBodyView.setVisibility(View.GONE);
        textAndCodeView.setVisibility(View.GONE);
        validUntilView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
    }

    private void openSyncSettings() {
        // Opens the system sync settings screen. When the user comes back, onResume resolves the
        // state again.
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateUiForState() {

        // Account-check callbacks can finish after the fragment is detached. Touching views or
        // getActivity() at that point would fail, so the update is skipped.
        if (!isAdded()) {
            return;
        }

        hideAllViews();

        switch (returnState) {
            case RETURN_RETRIEVED:
                new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-after", "TRUE");
                reportSignedOutAnalytics();

                break;
            case NOACCOUNTSPERMISSION:

                // After a denial, a snackbar that points to the always-denied case is built, and
                // tapping anywhere on it dismisses it.
                if (accountsPermissionDenied){
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.ACCOUNTS);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });

                }else {

                    // LENGTH_INDEFINITE keeps the message up until OK is tapped or unSelected
                    // dismisses it.
                    snackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content), getSnackbarMessage(), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));

                    TextView errorSnackbarText = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);

                    if (errorSnackbarText != null) {
                        // Allows up to five lines so that a longer permission message is not cut
                        // short.
                        errorSnackbarText.setMaxLines(5);
                    }

                    snackbar.setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The permission may have been granted in the meantime, so it
                                    // is only requested when still missing. The answer arrives in
                                    // onRequestPermissionsResult.
                                    if (!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                                        PermissionHelper.requestPermissions(getActivity(),
                                                new UserPermission[] {
                                                        UserPermission.ACCOUNTS,
                                                });
                                    }
                                }
                            })
                            .show();
                }

                break;

            case EXPIRED:
                // Swaps the whole play for the expired-return play, so this screen's content is
                // not used further.
                getPlayer().nav().replace(new ExpiredReturnPlay().getPlay(context));
                break;

            // Both states share the sign-out instructions and report the after key as FALSE. The
            // action is chosen at click time from returnState: sync settings when the user is
            // still signed in, or the Google account check when that check is still needed on
            // Android O and later.
            case GOOGLE_NOT_SIGNED_OUT:
            case GOOGLEACCOUNTACCESS:
                new FaultCheckReportEventWS(context).reportFaultEvent("account-signed-out-after", "FALSE");
                setInstructionsTitle(context.getString(R.string.health_checker__google_sign_out));
                setInstructionsBody(context.getString(R.string.fault_check__google_sign_out_explanation));
                underlineAction();

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (returnState == ReturnState.GOOGLE_NOT_SIGNED_OUT) {
                            openSyncSettings();
                        } else {
                            startGoogleAccountCheck();
                        }
                    }
                });

                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULT_GOOGLE_SIGNED_IN);
                if (new FaultCheckPrefs(context).getFaultFound()) {
                    AnalyticsSender.sendEvent(
                            context, HealthAnalyticsEvent.FAULTCHECK_FF_GOOGLE_SIGNED_IN);
                } else {
                    AnalyticsSender.sendEvent(
                            context, HealthAnalyticsEvent.FAULTCHECK_NFF_GOOGLE_SIGNED_IN);
                }
                break;
            default:
                break;
        }
    }

    private void underlineAction() {
        // ORs the underline flag into the existing paint flags so that other flags stay set, and
        // shows the action that hideAllViews had hidden.
        actionView.setPaintFlags(actionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        actionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // Each returned permission is checked against its current grant rather than against
        // grantResults. Any denial sets the flag, and each granted permission starts the account
        // check, which reports sign-out status.
        for (String permission : permissions) {

            int result = ActivityCompat.checkSelfPermission(context, permission);

            if (result != PackageManager.PERMISSION_GRANTED) {
                accountsPermissionDenied = true;
            } else {
                startGoogleAccountCheck();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void unSelected(){

        super.unSelected();

        // Dismisses the indefinite permission snackbar so that it does not stay over the next
        // page.
        if (snackbar != null){
            snackbar.dismiss();
        }

    }

    // --------------------Abstract Methods to be implemented by subclasses------------------- //

    abstract int getLayoutResId();

    abstract String getTitle();

    /**
     * Used as a format string with one argument, the stored return code.
     */
    abstract String getTextFormat();

    abstract String getSnackbarMessage();

    abstract HealthAnalyticsEvent getSelectedAnalyticsEvent();

    abstract HealthAnalyticsEvent getScreenAnalyticsEvent();

    private String formatDate(final long timeMillis) {
        // Builds a formatter from the default SimpleDateFormat's localized pattern, so the layout
        // follows the device locale and time zone. For example, an expiry of 0 formats as the
        // epoch in local time.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                new SimpleDateFormat().toLocalizedPattern(),
                Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        final Date date = new Date(timeMillis);

        return formatter.format(date);
    }

    /**
     * Returns true only for RETURN_RETRIEVED. Signed in with the accounts permission gives
     * GOOGLE_NOT_SIGNED_OUT, and signed in without it gives NOACCOUNTSPERMISSION. Signed out below
     * Android O, or on O and later once the account check is complete, gives RETURN_RETRIEVED.
     * Signed out on O or later without that check gives GOOGLEACCOUNTACCESS.
     */
    public boolean resolveReturnState() {

        if (!UsageSummaryManager.isGoogleSignedOut(context)) {

            if (PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                returnState = ReturnState.GOOGLE_NOT_SIGNED_OUT;
            } else {
                returnState = ReturnState.NOACCOUNTSPERMISSION;
            }

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
            returnState = ReturnState.RETURN_RETRIEVED;
            return true;
        } else {
            returnState = ReturnState.GOOGLEACCOUNTACCESS;
        }

        return false;
    }

    private void startGoogleAccountCheck() {

        // On O and later the check goes through GoogleAccountCheck. Below O the sign-out report is
        // sent directly, and the state is refreshed only on the next resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GoogleAccountCheck.startCheck(getActivity(), new GoogleAccountCheck.CheckHandler() {
                @Override
                public void onSuccess() {
                    // The completion flag is stored before the refresh so that resolveReturnState
                    // can return RETURN_RETRIEVED for a signed-out user.
                    new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
                    checkGoogleSignedOut();
                    refreshReturnState();
                }

                @Override
                public void onRecoverableException(final UserRecoverableAuthException e) {
                    Log.d(TAG, "GoogleAccountCheck onRecoverableException().");
                    // The auth exception carries an intent that asks the user for consent. Its
                    // result comes back to onActivityResult with REQUEST_AUTHORIZATION.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                }

                @Override
                public void onFailure() {
                    // Failure is only logged, and the state stays as it was until the next
                    // refresh.
                    Log.e(TAG, "Google auth check failed");
                }
            });
        } else {
            checkGoogleSignedOut();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepting retries the whole check. Cancelling clears the completion flag, which stops a
        // signed-out device on Android O or later from resolving to RETURN_RETRIEVED. Other result
        // codes are ignored.
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "User accepted Play Services Auth Request.");
                startGoogleAccountCheck();
            } else if (resultCode == Activity.RESULT_CANCELED){
                Log.w(TAG, "User Cancelled Play Services Auth Request.");
                new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(false);
            }
        }
    }

    public void refreshReturnState() {
        if (resolveReturnState()) {
            // A retrieved return is only shown while this page is selected. Otherwise no UI
            // changes, and selected() repeats the refresh later.
            if (isSelected()) {
                FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs(context);

                textAndCodeView.setText(String.format(getTextFormat(), faultCheckPrefs.getReturnCode()));
                validUntilView.setText(String.format(context.getString(R.string.health_checker__valid_until), formatDate(faultCheckPrefs.getExpiryDate())));

                returnState = ReturnState.RETURN_RETRIEVED;

                // An expiry of 0 or less counts as no expiry. For example, with an expiry of 1000
                // ms and a current time of 2000 ms the state becomes EXPIRED and the play is
                // replaced, while a current time of 500 ms keeps RETURN_RETRIEVED.
                if (faultCheckPrefs.getExpiryDate() > 0 && System.currentTimeMillis() > faultCheckPrefs.getExpiryDate()) {
                    returnState = ReturnState.EXPIRED;
                }

                updateUiForState();
            }

        } else {
            // All states other than a retrieved return update the UI even when the page is not
            // selected.
            updateUiForState();
        }
    }
}
