/*
 * Online variant of the single-quote screen: the hooks give SingleQuoteFragmentBase its layout,
 * strings and the "ONLINE" channel type, and the action link opens a web view play for the online
 * trade-in. A click first checks storage permission. When it is missing, the click requests it and
 * keeps the clicked view in a field, so onRequestPermissionsResult can launch the web view after a
 * grant. After a denial it shows a snackbar that leads to settings.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;

import java.util.Locale;

/**
 * Displays Online Trade-In Quote UI
 */
public class OnlineQuoteFragment extends SingleQuoteFragmentBase {
	private final String TAG = "OnlineQuoteFragment";
	/**
	 * Holds the view from the last action link click for use after the permission result; it stays
	 * null until a click happens.
	 */
	View view;

	@Override
	int getQuoteLayout() {
		return R.layout.fragment_single_quote;
	}

	@Override
	String getTradeIDString() {
		return context.getString(R.string.health_checker__online_trade_id);
	}

	@Override
	String getActionString() {
		return context.getString(R.string.health_checker__proceed);
	}

	@Override
	String getChannelType() {
		return "ONLINE";
	}

	@Override
	String getTradeInInstructions() {
		return context.getString(R.string.health_checker__online_trade_instructions);
	}

	/**
	 * Determine if storage permission(s) were granted, and if so, continue.
	 * Otherwise, present a snackbar allowing the user to open up settings and
	 * enable the Storage permission for the app.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first storage entry is acted on, because the loop returns right after it;
		// results for any other permission are ignored.
		for (String permission : permissions) {
			if (permission.equalsIgnoreCase(UserPermission.STORAGE.getManifestPermission())) {
				if (PermissionHelper.hasPermission(context, UserPermission.STORAGE))
					launchWebView(view);
				else {
					// The helper can return null, in which case nothing is shown and the user
					// stays on the quote screen.
					Snackbar permissionSnackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(),
							UserPermission.STORAGE);
					if (permissionSnackbar != null) {
						permissionSnackbar.show();
					}
				}
				return;
			}
		}
	}

	/**
	 * Handles the 'ACTION LINK CLICK' event. Requests the Storage permission
	 * if needed, otherwise opens the online trade-in web view.
	 */
	@Override
	void onActionLinkClicked(View view) {
		this.view = view;

		if (!PermissionHelper.hasPermission(context, UserPermission.STORAGE)) {
			Log.d(TAG, "Does not have Storage permission.");
			PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.STORAGE});
		} else {
			Log.d(TAG, "Has Storage permission.");
			launchWebView(view);
		}
	}

	private void launchWebView(View view) {
		Locale current = Locale.getDefault();
		// Example: with an action URL U, default locale en_US and quote id Q1 the result is
		// U?LocaleID=en_US&TradeID=Q1; only the language part is lowercased, and the country is
		// used as it comes.
		String url = getActionURL() + "?LocaleID=" + current.getLanguage().toLowerCase() + "_" + current.getCountry()
				+ "&TradeID=" + tradeInfo.quoteId;
		// Replaces the fragment's context field with the view's context when a view exists; with a
		// null view the existing context is kept.
		if (view != null)
			context = view.getContext();
		Play webPlay = PlayBuilder.Builder().addPart(PartBuilder.Builder()
				.fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
				.title(context.getString(R.string.health_checker__online_trade_title)).param("URL", url)
				.actionBarClose(true).transition(PagerTransition.None).build()).build();

		// Started with the application context, so the web view play runs independently of this
		// fragment's host.
		PlayerActivity.run(context.getApplicationContext(), webPlay);
	}
}
