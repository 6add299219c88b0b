/*
 * Tells the user the device is not eligible for trade-in, offers a close button that shuts the
 * player down, and reports the INELIGIBLE_ESTIMATE analytics event. Sending is guarded by an
 * estimate analytics state stored through DiagnosticsSettingsAdapter. The event goes out only when
 * that state is empty or differs, ignoring case, from the event name. The state is then set to
 * that name, so selecting the page again sends nothing until some other value is stored.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

/**
 * The Class IneligibleEstimateFragment provides the information to our users regarding
 * a diagnosed phone not eligible for trade-in and also sends an analytic event.
 */
public class IneligibleEstimateFragment extends PlayerBaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.estimation_ineligible_fragment, container, false);

		Button closeButton = (Button) rootView.findViewById(R.id.tradein_exit_button);

		// The null check allows layouts without an exit button; the user then has no close action
		// on this screen.
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getPlayer().nav().shutDown();
				}
			});
		}

		TextView currentEligibilityTxtVw = (TextView) rootView.findViewById(R.id.tradein_ineligible_text);
		// Same markdown-to-HTML path as the expired quote screen, but tinted with the status text
		// color.
		currentEligibilityTxtVw.setText(Html.fromHtml(
				new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__tradein_ineligible_mdown),
						ResourcesCompat.getColor(getResources(), R.color.styled_status_text_color, null))));

		return rootView;
	}

	@Override
	public void selected() {
		super.selected();

		/*
		 * Send the analytics event if it was not sent already
		 */
		DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
		// Example: if a previous screen stored a different event name, this one still sends and
		// overwrites it; on the next selection the stored value matches and the block is skipped.
		if (TextUtils.isEmpty(settingsAdapter.getEstimateAnalyticsState())
				|| !settingsAdapter.getEstimateAnalyticsState()
						.equalsIgnoreCase(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString())) {
			Log.d("IneligibleEstimateFrag", "Analytics sent for Ineligible Estimate");
			AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
			settingsAdapter.setEstimateAnalyticsState(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString());
		}
	}
}
