package com.fenvilix.healthchecker.ui.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.core.v5.ProvidersWS;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the trade-in providers for this device and stores them in the settings as a
 * ProviderList JSON, which TradeFlow reads to pick the next screen.
 */
public class ReadProvidersFragment extends PlayerBaseFragment {
	private static final String TAG = "ReadProvidersFragment";

	@Override
	public void selected() {
		super.selected();
		getProviders();
	}

	/*
	 * Gets the providers using a network call
	 */
	public void getProviders() {
		if (isAdded() && getActivity() != null)
			ProgressDialog.add(getActivity().getSupportFragmentManager());

		Callback<List<ProviderDto>> callback = new Callback<List<ProviderDto>>() {
			@Override
			public void success(List<ProviderDto> providers, Response response) {
				// Stored in the ProviderList wrapper, the form TradeFlow and ProvidersFragment read.
				ProviderList providerList = new ProviderList();
				providerList.setData(providers);
				Hub.getSettings(context).setTradeProviders(new Gson().toJson(providerList));

				if (!isAdded() || getActivity() == null)
					return; // Nothing to do

				ProgressDialog.remove(getActivity().getSupportFragmentManager());

				// TradeFlow sends an empty list back here: say so instead of going round again.
				if (providers == null || providers.isEmpty()) {
					showErrorDialog(context.getString(R.string.health_checker__tradein_quote_not_available));
					return;
				}

				// The only part of the play, so this completes it and TradeFlow picks the next step
				getPlayer().nav().goNext();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "getProviders() failure: " + error.toString());

				if (!isAdded() || getActivity() == null)
					return; // Nothing to do

				ProgressDialog.remove(getActivity().getSupportFragmentManager());

				showErrorDialog(ErrorResponse.getDefaultErrorString(context, error.getKind()));
			}
		};

		new ProvidersWS(context).providers(Hub.getSettings(context).getTagCode(), callback);
	}

	private void showErrorDialog(String errorStr) {
		if (getActivity() == null)
			return;

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
				.setMessage(errorStr).setCancelable(false)
				.setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getProviders();
					}
				}).create();
		alertDialog.show();
	}
}
