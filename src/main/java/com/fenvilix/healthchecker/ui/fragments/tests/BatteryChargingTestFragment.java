/*
 * Passes the DEVICE_BATTERY_CHARGING test once external power is detected. selected() registers
 * batteryChargingReceiver for power-connected and battery-changed broadcasts. A connection or a
 * positive plugged value calls completeTest("PASSED"), while an unplugged reading shows a prompt
 * with try-again and no-charger options. The skip button opens a second dialog that can record
 * FAILED, keep waiting or skip. The receiver field is shared by completeTest, nextTest and
 * unSelected: each unregisters it only if non-null, nulls it afterwards and tolerates
 * IllegalArgumentException, so whichever runs first does the unregistering.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

public class BatteryChargingTestFragment extends TestBaseFragment {
    /**
     * The charger prompt; once assigned it is never cleared, so the prompt is built at most once
     * per fragment instance.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;
    View view;
    /**
     * Non-null from registration until one of the unregister paths succeeds.
     */
    BroadcastReceiver batteryChargingReceiver;
    private Button skipButton;

    @Override
    public void selected() {
        super.selected();
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_STARTED);
        // The ran flag is stored on selection, before any outcome, so it is set even if the test
        // is later skipped.
        markTestAsRan();
        batteryChargingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() == null) {return;}

                // Broadcasts that arrive after the page was left or the fragment detached are
                // ignored.
                if (!isSelected() || !isAdded()){ return;}

                // A power-connected broadcast passes at once, with no check of the battery extras.
                if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {//detect on connection
                    //close the charger prompt if it is showing
                    if (alertDialog != null && alertDialog.isShowing()) { alertDialog.dismiss(); }
                    completeTest("PASSED");
                }else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {//detect on states
                    // EXTRA_PLUGGED is 0 on battery and a positive plug type when powered; the -1
                    // default for a missing extra also fails the > 0 check, so it counts as
                    // unplugged.
                    int isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (isCharging > 0) {
                        //close the charger prompt if it is showing
                        if (alertDialog != null && alertDialog.isShowing()) { alertDialog.dismiss(); }
                        completeTest("PASSED");
                    } else {
                        // Because ACTION_BATTERY_CHANGED is sticky, the current battery state
                        // arrives right after registration, so an unplugged device sees the prompt
                        // at once. Later unplugged updates return here since the prompt already
                        // exists, even after Try again has dismissed it.
                        if (alertDialog != null) { return; }
                        if (getActivity() == null) { return; }

                        // The prompt is not cancelable, so only its two buttons close it; Try
                        // again just dismisses it and leaves the receiver listening for a
                        // connection.
                        alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                .setTitle(context.getString(R.string.health_checker__charger_status))
                                .setMessage(context.getString(R.string.health_checker__connect_charger))
                                .setCancelable(false)
                                .setNeutralButton(context.getString(R.string.health_checker__no_charger_available), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface alertDialog, int i) {
                                        //mark item as skipped in results
                                        setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_CHARGING);
                                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_SKIP);
                                        // nextTest unregisters the receiver and clears the field,
                                        // so the later unSelected call skips unregistering.
                                        nextTest();
                                    }
                                })
                                .setPositiveButton(getString(R.string.health_checker__try_again), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface alertDialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        // show() both builds and displays the dialog; keeping the result lets a
                        // later connection dismiss it.
                        alertDialog = alertDialogBuilder.show();
                    }
                }
            }
        };

        // Both actions feed the same receiver, which tells them apart by getAction().
        IntentFilter chargerIntentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        chargerIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryChargingReceiver, chargerIntentFilter);
    }

    /**
     * Moves on immediately, without goNextWithDelay, the completion event or a PASSED/FAILED
     * result; both callers record a skip first.
     */
    private void nextTest() {
        // Guarded like the other paths, since completeTest may already have unregistered the
        // receiver.
        if (batteryChargingReceiver != null) {
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        getPlayer().nav().goNext();
    }

    private void markTestAsRan() {
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setBatteryChargingTestRan(true);
    }

    /**
     * Unregisters here only if completeTest or nextTest has not already done so.
     */
    @Override public void unSelected() {
        super.unSelected();
        if(batteryChargingReceiver != null) {
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_battery_charging_test, container, false);
        // The animation view is used without a null check, so the layout must contain
        // R.id.iconImageView as a LottieAnimationView.
        LottieAnimationView animationView = (LottieAnimationView) view.findViewById(R.id.iconImageView);
        animationView.useHardwareAcceleration(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        skipButton = (Button) view.findViewById(R.id.button_test_skip_button);
        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSkipDialog();
                }
            });
        }
        return view;
    }

    /**
     * Yes records FAILED. No re-enables the skip button and closes only the dialog, so the
     * receiver keeps listening. Skip stores a skipped state and moves on at once through nextTest.
     */
    private void showSkipDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(context.getString(R.string.health_checker__did_you_connect_charger))
                .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        completeTest("FAILED");
                    }
                })
                .setNegativeButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        if (skipButton != null) {
                            skipButton.setEnabled(true);
                        }
                        alertDialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_CHARGING);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_SKIP);
                        alertDialog.dismiss();
                        nextTest();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unregistering first stops further broadcasts from reaching completeTest again. The skip
     * dialog's Yes also reaches here while the receiver is still registered. For example, plugging
     * in fires ACTION_POWER_CONNECTED: this unregisters, shows the green tick, publishes PASSED,
     * sends BATTERY_CHARGE_TEST_COMPLETE and schedules the next page.
     */
    private void completeTest(final String status) {
        if (batteryChargingReceiver != null) {
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        updateView(status);
        setTestResult(status);
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_CHARGE_TEST_COMPLETE);
        goNextWithDelay();
    }

    /**
     * The status string is published unchanged as the DEVICE_BATTERY_CHARGING result.
     */
    private void setTestResult(String result) {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
        testResult.setState(result);
        TestResultBus.onTestResult(testResult);
    }

    private void updateView(String status) {
        // completeTest still publishes the result when the page is no longer selected; only the
        // visual update is skipped.
        if (!isAdded() || !isSelected()) {
            return;
        }

        if (skipButton != null) {
            skipButton.setEnabled(false);
        }

        // titleTextView is used before the null check, so the layout must supply it; the status
        // views are optional, and an unknown status leaves them unchanged.
        TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.statusImage);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(context.getString(R.string.health_checker__charging_test_title));

        if (statusTextView == null || iconImageView == null) {return;}

        switch (status) {
            case "PASSED":
                iconImageView.setImageResource(R.drawable.ic_tick_green);
                statusTextView.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
                statusTextView.setText(context.getString(R.string.health_checker__nice_work));
                break;

            case "FAILED":
                iconImageView.setImageResource(R.drawable.ic_x_red);
                statusTextView.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
                statusTextView.setText(context.getString(R.string.health_checker__incorrect));
                break;
        }
    }
}
