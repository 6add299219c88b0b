/*
 * Runs the first onboarding screen. It renders markdown from the "TEXT" argument, links the terms
 * text to a EULA web view, and on the first creation calls TermsController once, guarded by a
 * shared-preferences flag. The get-started button checks Google Play Services, records that the
 * terms were accepted, then checks the phone permission (and location too, if so configured) and
 * whether any location provider is on. When all of these hold, DiagnosticsController starts.
 * Otherwise the button is disabled, a system prompt to turn on location may appear, and an
 * indefinite snackbar offers to request the permissions. Permission results and activity result
 * 43434 then either start diagnostics or show a denied snackbar.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.io.IOException;

import org.markdown4j.Markdown4jProcessor;

/**
 * Onboarding fragment to handle the initial screen on run
 */
public class DiagOnboardingFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Empty by default, so the markdown step still has input when no "TEXT" argument is given.
     */
    private String onboardingText = "";
    private View view;
    private Button getStartedButton;
	/**
	 * Request code handed to startResolutionForResult when the location settings dialog is shown.
	 */
	private int REQUEST_ENABLE_LOCATION_SERVICES = 200;
    PlayerActivity playerActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so onboardingText and the other fields survive configuration
        // changes.
        this.setRetainInstance(true);
        playerActivity = (PlayerActivity) getActivity();

        // The "customerSettingsGot" flag makes TermsController.go run only while the flag is
        // false. The flag is set right after the call, and apply writes it asynchronously.
        SharedPreferences superheroPrefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        if (superheroPrefs != null) {
            boolean settingsGot = superheroPrefs.getBoolean("customerSettingsGot", false);
            if (!settingsGot) {
                TermsController.go(playerActivity);
                superheroPrefs.edit().putBoolean("customerSettingsGot", true).apply();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.diag_onboarding_fragment, container, false);
        // The retained instance outlives its activity, so the current one is picked up here.
        playerActivity = (PlayerActivity) getActivity();
        // A missing bundle or missing key leaves the empty default in place.
        if (getArguments() != null && getArguments().containsKey("TEXT")) {
            onboardingText = getArguments().getString("TEXT");
        }

        wireView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button may have been disabled while the user was sent to a permission or
        // location prompt; allow another attempt on return.
        if (getStartedButton != null) {
            getStartedButton.setEnabled(true);
        }
    }

    /**
     * Fills the intro text, configures the get-started button and attaches the terms link. It must
     * run after the view is inflated, because it reads the view field.
     */
    private void wireView() {

        TextView mIntroText = (TextView) view.findViewById(R.id.intro_text);
        Markdown4jProcessor processor = new Markdown4jProcessor();
        String htmlText = "";
        // tmpString starts as the raw text, so if markdown processing throws IOException the
        // unconverted text is shown instead.
        String tmpString = onboardingText;

        try {
            htmlText = processor.process(onboardingText);
            // Paragraph tags are removed, so "<p>Hi <em>you</em></p>" becomes "Hi <em>you</em>"
            // before it is turned into styled text.
            htmlText = htmlText.replace("<p>", "");
            tmpString = htmlText.replace("</p>", "");

        } catch (IOException e) {
            e.printStackTrace();
        }

        mIntroText.setText(HtmlUtils.fromHtml(context, tmpString));
        getStartedButton = (Button) view.findViewById(com.fenvilix.phonevalidation.R.id.continue_button);
        getStartedButton.setText(context.getString(com.fenvilix.R.string.registration__onboarding__getstarted));
        // Clearing the transformation method stops the button from applying an all-caps transform,
        // so the label shows as written.
        getStartedButton.setTransformationMethod(null);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make sure Google Play Services is available
                int resultCode = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(DiagOnboardingFragment.this.getActivity());
                // When Play Services is unavailable, an error dialog with request code 9001 is
                // shown and getStarted is not called, so the terms are not marked accepted.
                if (resultCode != ConnectionResult.SUCCESS) {

                    GoogleApiAvailability.getInstance()
                            .getErrorDialog(DiagOnboardingFragment.this.getActivity(), resultCode, 9001)
                            .show();

                } else {
                    DiagOnboardingFragment.this.getStarted();
                }
            }
        });

        TextView tcsText = (TextView) view.findViewById(com.fenvilix.healthchecker.R.id.tcsText);

        // Any exception here is only logged, which leaves the terms text without its text or click
        // handler.
        try{
            String str = context.getString(com.fenvilix.R.string.registration__agree_to_terms_html);
            tcsText.setText(HtmlUtils.fromHtml(context, str));
            tcsText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The link path is looked up through AboutContent's translation and opened in
                    // a PlayerActivity web view titled with the EULA text.
                    String url = new AboutContent(context).getTranslation(R.string.tsandcs_link_path);
                    PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.R.string.common__eula_text), url));
                }
            });
        }catch(Exception e){

            e.printStackTrace();

        }
    }

    /**
     * Records acceptance before any permission check, so acceptance persists even if the
     * permissions are later refused.
     */
    private void getStarted(){
        Hub.getSettings(view.getContext().getApplicationContext()).setTermsAccepted(true);
        askPermission();

    }

    private void askPermission() {

        // The phone permission is always requested. Location is added only when the
        // askLocationUpFront resource is true.
        UserPermission phone = UserPermission.PHONE;
        UserPermission LOCATION = UserPermission.LOCATION;

        UserPermission.Builder builder = UserPermission.builder();

        builder.add(phone);

        if(context.getResources().getBoolean(R.bool.askLocationUpFront)) {
            builder.add(LOCATION);
        }

        UserPermission[] permissions = builder.build();

        // Location agreement is stored from the current grant, even when LOCATION was not part of
        // the request.
        boolean locationAccepted = PermissionHelper.hasPermission(context, LOCATION);
        Hub.getSettings(context).setLocationAgreed(locationAccepted);

        // Both conditions must hold. For example, if phone is granted, askLocationUpFront is
        // false, and GPS and network are both off, the else branch runs anyway.
        if (haveAllRequestedPermissions(context, permissions) && locationServicesAreOn()) {
            AnalyticsTracker.sendCustomEvent(context, "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
            AnalyticsTracker.sendAnalyticsEvent(context, "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
            DiagnosticsController.go(this.context, "");
        } else {
            // Disabled to block repeat taps while prompts are open; onResume enables it again.
            getStartedButton.setEnabled(false);

            if (!locationServicesAreOn()) {

                // The location settings prompt and the snackbar can both appear. The snackbar is
                // shown even when only location services are off.
                enableLocationServices(getActivity());

            }

            permissionSnackbar(playerActivity, context.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission), permissions, getResources().getColor(R.color.snackbar_action_text_color));
        }
    }

	/**
	 * Returns true when either the GPS or the network provider is enabled. A null manager, or a
	 * NullPointerException from it, counts as off.
	 */
	private boolean locationServicesAreOn() {

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		boolean networkEnabled = false;

		try {
			gpsEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (NullPointerException ex) {
			gpsEnabled = false;
		}

		try {
			networkEnabled = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (NullPointerException ex) {
			networkEnabled = false;
		}

		return gpsEnabled || networkEnabled;
	}

    private void enableLocationServices(final Activity activity) {
	    Log.v("DiagOnboardingFragment", "Setting up location service");

	    // Balanced accuracy, a 2000 ms interval and a 1000 ms fastest interval. The request is
	    // used only to check the settings; no location updates are started here.
	    LocationRequest locationRequest = LocationRequest.create();
	    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	    locationRequest.setInterval(2000);
	    locationRequest.setFastestInterval(1000);

	    LocationSettingsRequest.Builder builder =
			    new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

	    Task<LocationSettingsResponse> task =
			    LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

	    task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
		    @Override
		    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
			    // All location settings are satisfied. The client can initialize
			    // location requests here.
			    Log.v("DiagOnboardingFragment", "Location services enabled.");
		    }
	    });

	    task.addOnFailureListener(activity, new OnFailureListener() {
		    @Override
		    public void onFailure(@NonNull Exception e) {
			    // The cast assumes the settings check failed with an ApiException.
			    int statusCode = ((ApiException) e).getStatusCode();
			    switch (statusCode) {
				    // The system dialog result returns to the activity under
				    // REQUEST_ENABLE_LOCATION_SERVICES.
				    case CommonStatusCodes.RESOLUTION_REQUIRED:
					    // Location settings are not satisfied, but this can be fixed
					    // by showing the user a dialog.
					    Log.w("DiagOnboardingFragment", "Location service not enabled, user prompt");
					    try {
						    // Show the dialog by calling startResolutionForResult(),
						    // and check the result in onActivityResult().

						    ResolvableApiException resolvable = (ResolvableApiException) e;
						    resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SERVICES);
					    } catch (IntentSender.SendIntentException sendEx) {
						    Log.e("DiagOnboardingFragment", "Unable to start resolution intent");
					    }
					    break;
				    // This case and any other status code are only logged or ignored, and the user
				    // is not prompted.
				    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
					    // Location settings are not satisfied. However, we have no way
					    // to fix the settings so we won't show the dialog.
					    Log.w("DiagOnboardingFragment", "Location settings not satisfied and can't be changed");
					    break;
			    }
		    }
	    });
    }

    /**
     * Stops at the first permission not held. An empty array returns true.
     */
    private boolean haveAllRequestedPermissions(Context context, UserPermission[] permissions) {
        for (UserPermission permission : permissions) {
            if (!PermissionHelper.hasPermission(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Static, so it depends only on its arguments. The snackbar stays until dismissed, its text
     * may wrap to five lines, and OK requests the given permissions through PermissionHelper.
     */
    public static void permissionSnackbar(final Activity activity, String message, final UserPermission[] permissions, int colorID) {
        View view = activity.findViewById(android.R.id.content);
        Snackbar snackbar = SnackBarProvider.createSnackBar(view, message, Snackbar.LENGTH_INDEFINITE);

        View sbView = snackbar.getView();

        snackbar.setActionTextColor(colorID);
        TextView tv = (TextView)sbView.findViewById(com.fenvilix.R.id.snackbar_text);

        if (tv != null) {
            tv.setMaxLines(5);
        }

        snackbar.setAction(activity.getString(com.fenvilix.phonevalidation.R.string.common__ok_upper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(activity, permissions);
            }

        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Location results only store agreement and send analytics; they never stop the flow. For
        // example, READ_PHONE_STATE granted with ACCESS_FINE_LOCATION denied stores false, sends
        // the denied event, and still starts diagnostics.
        for (int i = 0; i < permissions.length; i++) {

            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Hub.getSettings(context).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                } else {
                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                }
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // If a rationale should be shown, the user can still be asked, so the request
                    // snackbar is shown again. If not, the always-denied snackbar is shown. Either
                    // branch returns before diagnostics start.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(playerActivity, Manifest.permission.READ_PHONE_STATE)) {
                        permissionSnackbar(playerActivity, context.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission), new UserPermission[]{UserPermission.PHONE}, getResources().getColor(R.color.snackbar_action_text_color));
                        return;
                    } else {
                        PermissionHelper.permissionAlwaysDeniedSnackbar(playerActivity, UserPermission.PHONE);
                        return;
                    }
                } else {
                    AnalyticsTracker.sendCustomEvent(context.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                }
            }
        }

        // Reached whenever no phone denial appears in the results, including when the arrays are
        // empty.
        DiagnosticsController.go(this.context, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 43434 the phone permission is checked again. If granted, diagnostics
        // start; otherwise the always-denied snackbar appears. Other codes go only to super.
        if(requestCode == 43434){
            if(PermissionHelper.hasPermission(context, UserPermission.PHONE)){
                DiagnosticsController.go(this.context, "");

            } else {
                PermissionHelper.permissionAlwaysDeniedSnackbar(playerActivity, UserPermission.PHONE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
