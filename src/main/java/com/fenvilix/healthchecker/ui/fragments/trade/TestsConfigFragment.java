package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.trade.storage.SharedPrefsBatteryConfigStorage;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the test configs and saves them to shared prefs.
 * 
 *
 */
public class TestsConfigFragment extends PlayerBaseFragment {
	private static final String TAG = "TestsConfigFragment";

	@Override
	public void selected() {
		super.selected();
		getTests();
	}

	/*
	 * Gets all the tests using a network call
	 */
	public void getTests() {
		// The progress dialog is shown only while attached. The request is sent either way.
		if (isAdded() && getActivity() != null)
			ProgressDialog.add(getActivity().getSupportFragmentManager());

		Callback<List<TestConfigDTOBase>> callback = new Callback<List<TestConfigDTOBase>>() {
			// From here on out.. we can be no longer valid fragment context in
			// use. Perform operations with care and reason.
			@Override
			public void success(List<TestConfigDTOBase> tests, Response response) {
				handleTests(tests, response);
			}

			/**
			 * Handles the tests returned by a successful call.
			 *
			 * @param tests
			 *            data returned from the server
			 * @param response
			 *            the HTTP response
			 */
			public void handleTests(List<TestConfigDTOBase> tests, Response response) {
				Log.d(TAG, "getTests() success");

				// Configs are saved before the attach check, so a response that arrives after
				// detaching is still stored.
				new SharedPrefsBatteryConfigStorage(context).saveTestConfigs(tests);
				Log.d(TAG, "getTests() success number of tests: " + tests.size());

				// After saving, navigation goes ahead only if the fragment is still attached.
				if (!isAdded() || getActivity() == null)
					return; // Nothing to do

				ProgressDialog.remove(getActivity().getSupportFragmentManager());

				// Continue to the next part of the play
				getPlayer().nav().goNext();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "getTests() failure: " + error.toString());

				if (!isAdded() || getActivity() == null)
					return; // Nothing to do

				ProgressDialog.remove(getActivity().getSupportFragmentManager());

				// Maps the Retrofit error kind to a default user-facing message.
				String errorString = ErrorResponse.getDefaultErrorString(context, error.getKind());
				showErrorDialog(errorString);
			}
		};

		new TradeWS(context).getTests(callback);
	}

	private void showErrorDialog(String errorStr) {
		if (getActivity() == null)
			return;

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
				.setMessage(errorStr).setCancelable(false)
				.setPositiveButton(context.getString(R.string.common__ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getTests();
					}
				}).create();
		alertDialog.show();
	}
}
