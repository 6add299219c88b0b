/*
 * Shows the registration-complete screen and, when its start button is pressed, leads the user
 * through turning on location, granting camera and location permissions, and recording location
 * consent on the server before the player advances. If neither the GPS nor the network provider is
 * on, a Play services settings check runs, and its resolution dialog returns through
 * onActivityResult with request code 100. Otherwise the permission step starts at once. Permission
 * results for request code 333 arrive in onRequestPermissionsResult, which calls
 * doUpdateDeviceService when fine location is granted. The device update dismisses a progress
 * dialog and always moves to the next scene, but saves consent and queues location work only on
 * success.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationSuccessFragment extends PlayerBaseFragment implements IPlayFragment {
	
	
	private static final String TAG = "RegSuccessFragment";
	private View view;
	/**
	 * Starts false and becomes true after any permission result that does not take the denial
	 * branch, so only a later denial calls goNext.
	 */
	private boolean firstTime = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so firstTime keeps its value when the
		// activity is recreated.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the returned view itself.
		view = inflater.inflate(R.layout.proto_success, container , false);
		wireView();
		return view;
	}

	private void wireView() {

		final TextView footerText = (TextView) view.findViewById(R.id.success_footer_text);
		// The markdown message is converted to HTML only when the layout shows the footer, so a
		// hidden footer skips the parsing.
		if(footerText.getVisibility() == View.VISIBLE) {
			String body = context.getString(com.fenvilix.healthchecker.R.string.common__permission_change_settings_message);
			MarkdownParser markdownParser = new MarkdownParser();
			String htmlString = markdownParser.getHTMLFromMarkdown(body);
			footerText.setText(HtmlUtils.fromHtml(context, htmlString));
		}

		View nextButton = view.findViewById(R.id.get_started_btn);
		if(nextButton!=null){
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Any one enabled provider is enough to go straight to the permission step.
					if(locationServicesAreOn()){
						startButtonAction();
					}else{
						startButtonActionWhenLocationEnabled(getActivity());
					}

				}
			});
		}

	}

	/**
	 * Returns true if either the GPS or the network provider is enabled. A null LocationManager or
	 * a NullPointerException from a provider query counts as disabled.
	 */
	private boolean locationServicesAreOn(){

		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;

		lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		try{
			if(lm!=null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				gps_enabled = true;
			}
		} catch(NullPointerException ex){
			// treated as disabled
		}
		try{
			if(lm!=null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				network_enabled = true;
			}
		} catch(NullPointerException ex){
			// treated as disabled
		}

		return gps_enabled || network_enabled;

	}

	/**
	 * Builds a low-power request only so that Play services can report whether the device settings
	 * satisfy it. The success listener just logs, and only the resolution path leads on to
	 * startButtonAction, through onActivityResult.
	 */
	private void startButtonActionWhenLocationEnabled(final Activity activity){

		Log.v(TAG, "Setting up location service");
		LocationRequest locationRequest = LocationRequest.create();
		// Use low power accuracy
		locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		// Set the update interval to 2 seconds
		locationRequest.setInterval(2000);
		// Set the fastest update interval to 1 second
		locationRequest.setFastestInterval(1000);

		// Create LocationSettingsRequest object using location request
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		LocationSettingsRequest locationSettingsRequest = builder.build();

// Check whether location settings are satisfied
		SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
		Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

		// Listeners registered with the activity are tied to its lifecycle and are removed when it
		// stops.
		task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				Log.v(TAG, "Location services enabled.");
			}
		});

		task.addOnFailureListener(activity, new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				int statusCode = ((ApiException) e).getStatusCode();
				// Only the two listed status codes are handled; any other code leaves the failure
				// unanswered.
				switch (statusCode) {
					case CommonStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied, but this can be fixed
						// by showing the user a dialog.
						Log.w(TAG, "Location service not enabled, user prompt");
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							ResolvableApiException resolvable = (ResolvableApiException) e;
							// Request code 100 must match the case in onActivityResult, which
							// picks up the user's answer.
							resolvable.startResolutionForResult(
									activity,
									100);
						} catch (IntentSender.SendIntentException sendEx) {
							Log.e(TAG, "Unable to start resolution intent");
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are not satisfied. However, we have no way
						// to fix the settings so we won't show the dialog.
						Log.w(TAG, "Location settings not satisfied and can't be changed");
						break;
				}
			}
		});

	}

	/**
	 * Any result for request 100, whatever its resultCode, proceeds to the permission step; other
	 * request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Check for the integer request code originally supplied to startResolutionForResult().
			case 100:
				startButtonAction();
				break;
		}
	}


	private void startButtonAction() {
		UserPermission locationPermission = UserPermission.LOCATION;
		UserPermission cameraPermission = UserPermission.CAMERA;
		// Camera and location are requested together in one system prompt, camera first.
		final UserPermission[] permissions = UserPermission.builder().add(cameraPermission).add(locationPermission).build();

		// Both permissions must already be held to skip the prompt; missing either one requests
		// both.
		if (!(PermissionHelper.hasPermission(context, cameraPermission)
			&& PermissionHelper.hasPermission(context, locationPermission))){

			Log.d(TAG, "requestPermissions()");
			// The request goes through the player's activity; request code 333 is matched in
			// onRequestPermissionsResult.
			PermissionHelper.requestPermissions(getPlayer().getActivity(), permissions, 333);

		} else {
			doUpdateDeviceService();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		Log.d(TAG, "onRequestPermissionsResult() requestCode :" + requestCode);
		String location = Manifest.permission.ACCESS_FINE_LOCATION;

		// x starts at 0, which equals PERMISSION_GRANTED, so a result with no fine-location entry,
		// or a different request code, never takes the denial branch.
		int x = 0;
		if (requestCode == 333) {

			// Only the ACCESS_FINE_LOCATION entry decides the outcome; the camera result is not
			// examined.
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(location)) {
					x = grantResults[i];
					if (x == PackageManager.PERMISSION_GRANTED){
						doUpdateDeviceService();
					}
				}
			}
		}

		// Trace: on the first denial, firstTime is false, so it is set to true and the screen
		// stays. On a second denial, goNext skips ahead without consent.
		if (x == PackageManager.PERMISSION_DENIED && firstTime) {
			getPlayer().nav().goNext();
		} else
			firstTime = true;
	}

	private void doUpdateDeviceService() {
		Log.d(TAG, "doUpdateDeviceService()");

		// Only the location-agreed flag is set on the DTO sent to the server.
		DeviceDTO deviceDTO = new DeviceDTO();
		deviceDTO.setLocationAgreed(true);

		// The indeterminate dialog is dismissed in both callbacks below.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.common__please_wait), true);

		final Callback<Response> updateCallback = new Callback<Response>() {

			@Override
			public void success(Response response, Response response2) {
				// Any exception from dismiss is logged and swallowed, so the steps after it still
				// run.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.d(TAG, "Exception: " + e.getMessage());
				}

				AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.BUTTON_PRESS, "Location permission accepted from registration success");
				// The local consent flag is written only after the server accepts the update.
				Hub.getSettings(context).setLocationAgreed(true);
				Log.d(TAG, "Find location");
				Log.d(TAG, "hasPermission: " + (PermissionHelper.hasPermission(context, UserPermission.LOCATION) ||
						PermissionHelper.hasPermission(context, UserPermission.COARSE_LOCATION)));
				Log.d(TAG, "location agreed: " + Hub.getSettings(context).getLocationAgreed());

				Intent locationUpdateIntent = new Intent(context, UpdateLocationService.class);
				// Queues the location update job with the fragment's context before the scene
				// advances.
				UpdateLocationService.enqueueWork(context, locationUpdateIntent);
				getPlayer().nav().goNext();
			}

			@Override
			public void failure(RetrofitError error) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.d(TAG, "Exception: " + e.getMessage());
				}
				Toast.makeText(context, context.getString(com.fenvilix.healthchecker.R.string.common__remote_preferences_failed_save_crouton), Toast.LENGTH_LONG).show();
				// A failed update still advances the player, and the local consent flag is left
				// unchanged.
				getPlayer().nav().goNext();
			}
		};

		UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
		// The update is addressed by the tag code held in the hub settings.
		updateDeviceService.put(Hub.getSettings(context).getTagCode(), deviceDTO, updateCallback);

	}

}
