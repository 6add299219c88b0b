/*
 * Runs a single test step that checks the volume up, volume down, power and home hardware buttons
 * on one screen. Volume presses are caught by a key listener on the root view. A power press is
 * inferred from the first screen-off broadcast. A home press is inferred from a
 * close-system-dialogs broadcast with reason "homekey", followed by a check in onPause that
 * another package's activity is now on top. Each detected button turns its status dot green,
 * publishes a PASSED TestResult and sends analytics; finishing fails every button still unpressed
 * and moves the player on. A 20-second inactivity timer asks whether to keep waiting.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CombinedButtonTestFragment extends PlayerBaseFragment implements View.OnClickListener
{
    public static String BUTTON_TEST = "BUTTON_TEST";
    /**
     * Delay in milliseconds before the inactivity dialog appears: 20000 ms, that is 20 seconds
     * without a restart of the countdown.
     */
    private final static int BUTTON_TEST_TIMEOUT = 20000;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * timer task posts to it and builds the dialog there instead of on the Timer's own background
     * thread.
     */
    final Handler handler = new Handler();
    /**
     * A non-null timer means a countdown is pending; startInactivityTimer schedules only while it
     * is null, and stopInactivityTimer cancels it and sets it back to null.
     */
    Timer timer;
    /**
     * Replaced before every schedule, because a java.util.TimerTask can be scheduled only once.
     */
    TimerTask timerTask;

    private TextView buttonsIntroText;
    private TextView testInstructions;
    private TextView testInstructionsExtra;
    private TextView testResultText;
    private TextView homeButtonText;
    private TextView powerButtonText;
    private TextView volumeUpButtonText;
    private TextView volumeDownButtonText;

    private ImageView iconHome;
    private ImageView iconPower;
    private ImageView iconVolumeDown;
    private ImageView iconVolumeUp;
    private ImageView statusVolumeUp;
    private ImageView statusVolumeDown;
    private ImageView statusPower;
    private ImageView statusHome;

    private AppCompatButton skipButton;

    /**
     * Created and registered lazily in onResume while power has not passed; being non-null blocks
     * a second registration, and it is only unregistered in onDestroy.
     */
    private PowerButtonEventsReceiver powerButtonEventsReceiver;
    /**
     * Set by the home receiver when the latest close-system-dialogs broadcast carried reason
     * "homekey"; onPause reads it and clears it.
     */
    private boolean isHomeKeyReason = false;

    /**
     * A fresh instance is registered on each selected resume while home has not passed, and
     * unregistered in onPause.
     */
    private BroadcastReceiver HomeButtonBroadcastReceiver;

    private int count;

    /**
     * These four flags are set when a button passes, either live or from stored results;
     * setResultOk ends the test once all are true, and testsFinished fails each one still false.
     */
    private boolean homeButtonWasPressed = false;
    private boolean volumeUpButtonWasPressed = false;
    private boolean volumeDownButtonWasPressed = false;
    private boolean powerButtonWasPressed = false;

    private int maxCount = 6;

    /**
     * Root view kept so setKeyListeners can give it focus and attach the key listener after
     * inflation.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from timing out during the test; a timeout would also broadcast
        // ACTION_SCREEN_OFF, which PowerButtonEventsReceiver would count as a power press.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when power had already passed or onPause already removed the
        // home receiver; the exception is swallowed so teardown still reaches super.onDestroy.
        try {
            context.unregisterReceiver(powerButtonEventsReceiver);
        } catch (IllegalArgumentException e) {

        }

        try {
            context.unregisterReceiver(HomeButtonBroadcastReceiver);
        } catch (IllegalArgumentException e) {

        }

        super.onDestroy();
    }

    /**
     * Decides from the stored results, not the live flags, whether waiting still makes sense. When
     * all four stored states are PASSED, nothing is scheduled. Otherwise a one-shot task is
     * scheduled only if no timer is pending, so repeated calls do not stack. The volume key
     * handler calls stop and then start, which restarts the countdown at 20 seconds.
     */
    public void startInactivityTimer() {
        TestResultProvider testResultProvider = new TestResultProvider(context);

        if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("PASSED") &&
                testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("PASSED") &&
                testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("PASSED") &&
                testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("PASSED")) {

            return;
        } else if(timer == null) {

            timer = new Timer();
            initializeInactivityTimerTask();
            timer .schedule(timerTask, BUTTON_TEST_TIMEOUT);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped, and the next start creates a new
     * one.
     */
    public void stopInactivityTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the task that fires after the timeout and posts to the handler. There it clears the
     * timer and, if this page is still selected, shows a dialog: Yes restarts the countdown, and
     * No ends the test through testsFinished, which fails every button not yet pressed.
     */
    public void initializeInactivityTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // Show the dialog on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // Clearing the timer first lets the Yes handler's startInactivityTimer
                        // pass its null check and schedule a fresh countdown.
                        stopInactivityTimer();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setTitle(getString(R.string.healthchecker__delay_detected))
                                .setMessage(getString(R.string.healthchecker__continue_to_wait))
                                .setPositiveButton(getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startInactivityTimer();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.common__no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        testsFinished();
                                    }
                                })
                                .setCancelable(false);

                        // If the user has left this page, no dialog is shown; the timer is already
                        // null, so a later start works.
                        if (isSelected()) {
                            builder.show();
                        }
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_combined_button_test, container, false);

        buttonsIntroText = view.findViewById(R.id.button_intro_text);

        testInstructions = view.findViewById(R.id.test_instructions);
        testInstructionsExtra = view.findViewById(R.id.test_instructions_extra);
        iconHome = view.findViewById(R.id.icon_home);
        iconPower = view.findViewById(R.id.icon_power);
        iconVolumeDown = view.findViewById(R.id.icon_volume_down);
        iconVolumeUp = view.findViewById(R.id.icon_volume_up);

        statusVolumeUp = view.findViewById(R.id.statusImageVolumeUp);
        statusVolumeDown = view.findViewById(R.id.statusImageVolumeDown);
        statusPower = view.findViewById(R.id.statusImagePower);
        statusHome = view.findViewById(R.id.statusImageHome);

        skipButton = view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        volumeUpButtonText = view.findViewById(R.id.volume_up_button_text);
        volumeDownButtonText = view.findViewById(R.id.volume_down_button_text);
        powerButtonText = view.findViewById(R.id.power_button_text);
        homeButtonText = view.findViewById(R.id.home_button_text);

        // Each instruction is a markdown string resource converted by MarkdownParser into HTML in
        // the theme colour, then rendered with Html.fromHtml below.
        String stringVolumeUp = new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__press_volume_up_mdown), ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null));
        String stringVolumeDown = new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__press_volume_down_mdown), ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null));
        String stringPowerButton = new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__press_power_mdown), ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null));
        String stringHomeButton = new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__press_home_mdown), ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null));

        volumeUpButtonText.setText(Html.fromHtml(stringVolumeUp));
        volumeDownButtonText.setText(Html.fromHtml(stringVolumeDown));
        powerButtonText.setText(Html.fromHtml(stringPowerButton));
        homeButtonText.setText(Html.fromHtml(stringHomeButton));

        return view;
    }

    @Override
    public void selected() {
        super.selected();

        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.COMBINED_BUTTON_TEST_STARTED);
        sendTestStartedEvent("POWERBUTTON");
        sendTestStartedEvent("HOMEBUTTON");
        sendTestStartedEvent("VOLUMEDOWNBUTTON");
        sendTestStartedEvent("VOLUMEUPBUTTON");

        markTestAsRun("POWERBUTTON");
        markTestAsRun("HOMEBUTTON");
        markTestAsRun("VOLUMEDOWNBUTTON");
        markTestAsRun("VOLUMEUPBUTTON");
        startInactivityTimer();

        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();

        stopInactivityTimer();
    }


    /**
     * Maps each stored state onto its dot: FAILED is red, PASSED is green and sets the matching
     * flag, and any other state is grey. Flags are only ever set here, never cleared, so a button
     * that passed live earlier in this session stays passed.
     */
    private void reloadPreviousTestResults() {
        TestResultProvider testResultProvider = new TestResultProvider(context);

        if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusVolumeUp.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getVolumeUpButtonResult().getState().equalsIgnoreCase("PASSED")) {
            volumeUpButtonWasPressed = true;
            statusVolumeUp.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusVolumeUp.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusVolumeDown.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getVolumeDownButtonResult().getState().equalsIgnoreCase("PASSED")) {
            volumeDownButtonWasPressed = true;
            statusVolumeDown.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusVolumeDown.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusPower.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getPowerButtonResult().getState().equalsIgnoreCase("PASSED")) {
            powerButtonWasPressed = true;
            statusPower.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusPower.setImageResource(R.drawable.circle_timer_grey);
        }

        if (testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("FAILED")) {
            statusHome.setImageResource(R.drawable.circle_timer_red);
        } else if (testResultProvider.getHomeButtonResult().getState().equalsIgnoreCase("PASSED")) {
            homeButtonWasPressed = true;
            statusHome.setImageResource(R.drawable.circle_timer_green);
        } else {
            statusHome.setImageResource(R.drawable.circle_timer_grey);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs both from the lifecycle and from selected(); an unselected page sets up
        // nothing.
        if(!isSelected()) {
            return;
        }

        // Results are reloaded before the receivers, so a button that already passed gets no
        // receiver and publishes no second result.
        reloadPreviousTestResults();
        startInactivityTimer();

        // The receiver survives onPause, so the null check keeps repeated resumes from registering
        // it twice.
        if(!powerButtonWasPressed && powerButtonEventsReceiver == null) {
            powerButtonEventsReceiver = new PowerButtonEventsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(powerButtonEventsReceiver, filter);
        }


        // The previous home receiver was unregistered in onPause, so a new one is built and
        // registered on each resume.
        if(!homeButtonWasPressed) {
            HomeButtonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reset on every broadcast so only the latest close reason counts; the same
                    // action is sent for other reasons, and only "homekey" marks a home press.
                    isHomeKeyReason = false;
                    if ("homekey".equalsIgnoreCase(intent.getStringExtra("reason"))) {
                        isHomeKeyReason = true;
                    }
                }
            };

            context.registerReceiver(HomeButtonBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // Reattached on each resume so volume keys are caught after returning from the background.
        setKeyListeners();
    }

    private void setKeyListeners() {
        // The view must be focusable in touch mode and hold focus, or hardware key events never
        // reach its OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled; up events return false. Every volume press restarts
                // the countdown. The first press of each key is consumed by returning true, while
                // later presses break out and return false, leaving them to the system.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            stopInactivityTimer();
                            startInactivityTimer();

                            if (!volumeUpButtonWasPressed) {
                                statusVolumeUp.setImageResource(R.drawable.circle_timer_green);

                                volumeUpButtonWasPressed = true;
                                setResultOk("VOLUMEUPBUTTON");
                                return true;
                            }
                            break;

                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            stopInactivityTimer();
                            startInactivityTimer();
                            if (!volumeDownButtonWasPressed) {
                                volumeDownButtonWasPressed = true;
                                statusVolumeDown.setImageResource(R.drawable.circle_timer_green);
                                setResultOk("VOLUMEDOWNBUTTON");
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        stopInactivityTimer();

        if(isSelected()) {
            try {
                // Throws IllegalArgumentException when home had already passed and so was never
                // registered on this resume; the exception is ignored.
                context.unregisterReceiver(HomeButtonBroadcastReceiver);
            } catch (IllegalArgumentException e) {

            }

            if (isHomeKeyReason && !homeButtonWasPressed) {
                isHomeKeyReason = false;

                // A zero delay still runs the check as a later message on this thread's Looper,
                // after onPause has returned.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Home counts only when the top task belongs to another package, which
                        // tells a real trip to the launcher apart from other close-dialog cases
                        // while this app stays in front.
                        if (isApplicationSentToBackground(context)) {
                            if (!homeButtonWasPressed) {
                                statusHome.setImageResource(R.drawable.circle_timer_green);
                                homeButtonWasPressed = true;
                                DiagnosticsSession.get(context).setHasReceivedHomeButton(true);
                                setResultOk("HOMEBUTTON");
                            }

                            Intent intent = new Intent(context, HomeButtonWaitService.class);

                            // From API 26 a service started from the background must use
                            // startForegroundService; older versions use startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                context.startForegroundService(intent);
                            }else {
                                context.startService(intent);
                            }

                            // Starts this package's own launch activity to bring the app back to
                            // the front after the home press.
                            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            context.startActivity(LaunchIntent);
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Counts the first ACTION_SCREEN_OFF received while this page is selected as the power press.
     * It turns the dot green, publishes PASSED, marks the session, and then wakes the screen again
     * with a wake lock. Later screen-off events are ignored once the flag is set.
     */
    public class PowerButtonEventsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(!isSelected()) {
                return;
            }

            if (!powerButtonWasPressed) {
                statusPower.setImageResource(R.drawable.circle_timer_green);
                powerButtonWasPressed = true;

                 setResultOk("POWERBUTTON");

                // The outer fragment's context is used, not the receiver's context parameter.
                DiagnosticsSession.get(CombinedButtonTestFragment.this.context).setHasReceivedPowerButton(true);

                PowerManager pm = (PowerManager) CombinedButtonTestFragment.this.context.getSystemService( Context.POWER_SERVICE );
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
                // Because it is not reference-counted, the single release frees it, so acquire
                // followed by release only wakes the display.
                PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG" );
                wl.setReferenceCounted(false);
                wl.acquire();   //  Briefly take a full wake lock to wake the screen
                wl.release();
            }
        }
    }

    /**
     * Records in TestStateStorage that the named button test ran; unknown names are ignored.
     */
    private void markTestAsRun(String testName) {
        TestStateStorage testStateStorage = new TestStateStorage(context);

        switch (testName) {
            case "POWERBUTTON":
                testStateStorage.setPowerButtonRan(true);
                break;
            case "HOMEBUTTON":
                testStateStorage.setHomeButtonRan(true);
                break;
            case "VOLUMEUPBUTTON":
                testStateStorage.setVolumeUpTestRan(true);
                break;
            case "VOLUMEDOWNBUTTON":
                testStateStorage.setVolumeDownTestRan(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the start analytics event for a button name; unknown names send nothing.
     */
    private void sendTestStartedEvent(String testName) {
        switch (testName) {
            case "POWERBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_STARTED);
                break;
            case "HOMEBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_STARTED);
                break;
            case "VOLUMEUPBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_STARTED);
                break;
            case "VOLUMEDOWNBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_STARTED);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the completion analytics event for a button name; unknown names send nothing.
     */
    private void sendTestCompleteAnalyticsEvent(String buttonTest) {
        switch (buttonTest) {
            case "POWERBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_COMPLETE);
                break;
            case "HOMEBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_COMPLETE);
                break;
            case "VOLUMEUPBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_COMPLETE);
                break;
            case "VOLUMEDOWNBUTTON":
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_COMPLETE);
                break;
            default:
                break;
        }
    }

    /**
     * Publishes a FAILED result for the named button to TestResultBus, then sends its completion
     * event. An unknown name publishes nothing and also falls through the completion switch
     * without sending anything.
     */
    protected void setResultFail(String testName) {
        switch (testName) {
            case "VOLUMEUPBUTTON":
                TestResult result10 = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                result10.setState("FAILED");
                TestResultBus.onTestResult(result10);
                break;

            case "VOLUMEDOWNBUTTON":
                TestResult result11 = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                result11.setState("FAILED");
                TestResultBus.onTestResult(result11);
                break;

            case "POWERBUTTON":
                TestResult result12 = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                result12.setState("FAILED");
                TestResultBus.onTestResult(result12);
                break;

            case "HOMEBUTTON":
                TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                result.setState("FAILED");
                TestResultBus.onTestResult(result);
                break;
        }
        sendTestCompleteAnalyticsEvent(testName);
    }

    /**
     * Publishes PASSED and the passed event, then the completion event. Callers set the button's
     * flag before calling, so the last button to pass ends the test here. For example, if power,
     * home and volume up have passed, a volume down press sets its flag, all four are then true,
     * and testsFinished runs with nothing left to fail.
     */
    private void setResultOk(String testName) {
        switch (testName) {
            case "VOLUMEUPBUTTON":
                TestResult result10 = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                result10.setState("PASSED");
                TestResultBus.onTestResult(result10);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_UP_TEST_PASSED);
                break;
            case "VOLUMEDOWNBUTTON":
                TestResult result11 = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                result11.setState("PASSED");
                TestResultBus.onTestResult(result11);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VOLUME_DOWN_TEST_PASSED);
                break;
            case "POWERBUTTON":
                TestResult result12 = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                result12.setState("PASSED");
                TestResultBus.onTestResult(result12);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.POWER_TEST_PASSED);
                break;
            case "HOMEBUTTON":
                TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                result.setState("PASSED");
                TestResultBus.onTestResult(result);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_PASSED);
                break;
        }
        sendTestCompleteAnalyticsEvent(testName);
        if (volumeUpButtonWasPressed && volumeDownButtonWasPressed && powerButtonWasPressed && homeButtonWasPressed) {
            testsFinished();
        }
    }

    /**
     * Ends the step from any of three paths: all buttons passed, the skip button, or No in the
     * delay dialog. Each unpressed button gets a FAILED result, the combined completion event is
     * sent, and the player advances to the next step.
     */
    private void testsFinished() {
        if(!volumeUpButtonWasPressed) {
            setResultFail("VOLUMEUPBUTTON");
        }

        if(!volumeDownButtonWasPressed) {
            setResultFail("VOLUMEDOWNBUTTON");
        }

        if(!powerButtonWasPressed) {
            setResultFail("POWERBUTTON");
        }

        if(!homeButtonWasPressed) {
            setResultFail("HOMEBUTTON");
        }

        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.COMBINED_BUTTON_TEST_COMPLETED);

        getPlayer().nav().goNext();
    }

    @Override
    public void onClick(View v) {
        // Skipping finishes the test at once, so every button not yet pressed is reported FAILED.
        if (v.getId() == R.id.button_test_skip_button) {
            testsFinished();
        }
    }

    /**
     * Asks ActivityManager for the most recent task and returns true only if one exists and its
     * top activity belongs to another package. For example, after a home press with the launcher
     * on top it returns true; with this app on top, or with an empty list, it returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
}
