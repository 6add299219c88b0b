/*
 * Runs a one-shot battery check when its page is selected in the player. It takes a single
 * PowerUtils reading, grades health and temperature into two TestResult objects, hands each to
 * TestResultBus, and then paints both result rows. onCreateView must run before selected(),
 * because setViews writes into the two result views looked up there. The reading's temperature is
 * compared raw and converted to Fahrenheit only for display. The continue button is the way
 * forward; it is disabled on tap and re-enabled by selected() or by onResume() while the page is
 * selected.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.util.Locale;

public class BatteryStatusTestFragment extends PlayerBaseFragment {
	public static final String DEGREE_CELCIUS = " ℃";
	public static final String DEGREE_FAHRENHEIT = " ℉";
	private static final String FAHRENHEIT = "FAHRENHEIT";

	private Button continueBtn;
	/**
	 * Rebuilt on each selected(); setViews reads batteryTempResult's state to pick the pass or
	 * fail colours for the temperature row.
	 */
	TestResult batteryTempResult;
	TestResult batteryHealthResult;
	/**
	 * May be null; both setAndUploadResults and setViews treat null as having no data.
	 */
	private PowerUtils.Reading reading;
	private View tempResultView;
	private View healthResultView;

	@Override
	public void selected() {
		super.selected();

		// Recorded as soon as the page is selected, whether or not a reading is obtained.
		new TestStateStorage(context).setBatteryStatusTestsRan(true);

		reading = new PowerUtils().getBatteryReading(context);
		AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_HEALTH_TEST_STARTED);
		AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_TEMP_TEST_STARTED);

		if (continueBtn != null) {
			continueBtn.setEnabled(true);
		}

		// Must precede setViews, which reads batteryTempResult.getState() and would fail on a
		// result not yet created.
		setAndUploadResults();

		setViews();
	}

	private void setAndUploadResults() {
		batteryTempResult = new TestResult(TestResultType.DEVICE_BATTERY_TEMPERATURE);
		batteryHealthResult = new TestResult(TestResultType.DEVICE_BATTERY_HEALTH_STATUS);
		// Health passes only for GOOD in any letter case. A missing reading or empty health string
		// is INDETERMINATE, and any other value, such as OVERHEAT, is FAILED.
		if (reading == null || TextUtils.isEmpty(reading.health)) {
			batteryHealthResult.setState("INDETERMINATE");
		} else if (reading.health.equalsIgnoreCase("GOOD")) {
			batteryHealthResult.setState("PASSED");
		} else {
			batteryHealthResult.setState("FAILED");
		}
		TestResultBus.onTestResult(batteryHealthResult);
		// A null reading or temp is INDETERMINATE; otherwise the check is a strict less-than
		// against the configured upper limit. With a limit of 45, a reading of 44.9 passes and
		// 45.0 fails.
		if (reading == null || reading.temp == null) {
			batteryTempResult.setState("INDETERMINATE");
		} else if (reading.temp < DiagnosticsSession.get(context)
				.getTestSessionManager()
				.getBatteryConfigValueStorage()
				.getBatteryTempUpperLimit()) {
			batteryTempResult.setState("PASSED");
		} else {
			batteryTempResult.setState("FAILED");
		}
		TestResultBus.onTestResult(batteryTempResult);
	}

	private void setViews() {
		// With no reading, the rows keep whatever the layout shows, though both results were still
		// posted as INDETERMINATE.
		if (reading == null) {
			return;
		}

		// temp
		TextView tempResultTitleTxt = tempResultView.findViewById(R.id.test_result_title);
		tempResultTitleTxt.setText(context.getString(R.string.health_checker__battery_temperature));

		TextView tempResultTxt = tempResultView.findViewById(R.id.test_result_text);

		if (reading.temp != null) {
			Double temp = reading.temp;
			String degTempSymbol;

			// The unit comparison ignores case, and any unit other than FAHRENHEIT keeps Celsius.
			// Example: 30.0 with Fahrenheit gives 9*30/5+32 = 86.0, shown as "86.0 ℉".
			if (new DiagnosticsSettingsAdapter(context).getTemperatureUnit().equalsIgnoreCase(FAHRENHEIT)) {
				degTempSymbol = DEGREE_FAHRENHEIT;
				temp = 9 * temp / 5 + 32;
			} else {
				degTempSymbol = DEGREE_CELCIUS;
			}

			// Formatted with the device locale, so the decimal separator may be a comma.
			String formattedTemp = String.format(Locale.getDefault(), "%.1f", temp) + degTempSymbol;
			// The state here is PASSED or FAILED only, since a non-null temp never produces
			// INDETERMINATE.
			if (batteryTempResult.getState().equalsIgnoreCase("PASSED")) {
				tempResultTxt.setText(String.format(context.getString(R.string.health_checker__pass_value_formatted), formattedTemp));
				tempResultTxt.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
				tempResultTitleTxt.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
			} else {
				tempResultTxt.setText(String.format(context.getString(R.string.health_checker__fail_value_formatted), formattedTemp));
				tempResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
				tempResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
			}
		} else {
			tempResultTxt.setText(context.getString(R.string.health_checker__unknown));
			tempResultTitleTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
			tempResultTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
		}

		// health
		TextView healthResultTitleTxt = healthResultView.findViewById(R.id.test_result_title);
		healthResultTitleTxt.setText(context.getString(R.string.health_checker__battery_status));

		TextView healthResultTxt = healthResultView.findViewById(R.id.test_result_text);
		if (TextUtils.isEmpty(reading.health)) {
			healthResultTxt.setText(context.getString(R.string.health_checker__unknown));
			healthResultTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
			healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
		} else {
			String healthText;
			// Matches exact upper-case names only, so any other string falls to default and shows
			// unknown in the indeterminate colour. The row's colour follows the health name here,
			// not batteryHealthResult.
			switch(reading.health) {
				case "GOOD":
					healthText = context.getString(R.string.health_checker__battery_status_good);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
					break;
				case "COLD":
					healthText = context.getString(R.string.health_checker__battery_status_cold);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					break;
				case "DEAD":
					healthText = context.getString(R.string.health_checker__battery_status_dead);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					break;
				case "OVERHEAT":
					healthText = context.getString(R.string.health_checker__battery_status_over_heat);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					break;
				case "OVER_VOLTAGE":
					healthText = context.getString(R.string.health_checker__battery_status_over_voltage);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					break;
				case "UNSPECIFIED_FAILURE":
					healthText = context.getString(R.string.health_checker__battery_status_failure);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
					break;
				default:
					healthText = context.getString(R.string.health_checker__unknown);
					healthResultTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
					healthResultTitleTxt.setTextColor(context.getResources().getColor(R.color.indeterminate_icon_color));
					break;
			}
			healthResultTxt.setText(healthText);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_battery_status_test, container, false);
		continueBtn = view.findViewById(R.id.continue_button);
		if (continueBtn != null) {
			continueBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled before navigating, so a second tap cannot send the completion
					// events or call goNext twice.
					continueBtn.setEnabled(false);
					AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_HEALTH_TEST_COMPLETE);
					AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_TEMP_TEST_COMPLETE);
					getPlayer().nav().goNext();
				}
			});
		}

		LottieAnimationView batteryAnimation = view.findViewById(R.id.lottieAnimationView);
		batteryAnimation.useHardwareAcceleration(true);
		batteryAnimation.enableMergePathsForKitKatAndAbove(true);

		// Kept in fields for setViews, which fills the title and text views inside each row.
		healthResultView = view.findViewById(R.id.health_result_view);
		tempResultView = view.findViewById(R.id.temp_result_view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Undoes the disable from an earlier tap, but only while this page is the selected one.
		if (isSelected() && continueBtn != null) {
			continueBtn.setEnabled(true);
		}
	}
}
