/*
 * Runs one hardware-button check (power, home, volume up or volume down), picked by the
 * BUTTON_TEST argument, and reports PASSED or FAILED through TestResultBus. onCreate puts that
 * name into a one-entry list and onCreateView draws the matching instructions. selected()
 * registers a screen-off receiver for the power test or a close-system-dialogs receiver for the
 * home test, then calls onResume, which installs the volume key listener and marks the test as run
 * in TestStateStorage. Every pass goes through setResultOk, which publishes the result and, after
 * a 500 ms delay, navigates the player forward; the skip dialog can fail, skip or cancel instead.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that drives a single button test; unSelected() must undo the receivers that selected()
 * registers, and onDestroy unregisters the power receiver again in case unSelected was not
 * reached.
 */
public class ButtonTestFragment extends TestBaseFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when opening the overlay permission settings
     * screen; it is static but not final.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5464;
    /**
     * Argument key; its value must be one of "button-power", "button-home", "button-volume-up" or
     * "button-volume-down", because every switch below matches only those four strings and does
     * nothing for any other.
     */
    public static final String BUTTON_TEST = "BUTTON_TEST";

    /**
     * onPause counts a home press only when the captured reason equals this value, compared
     * ignoring case.
     */
    private static final String HOMEKEYREASON = "homekey";
    /**
     * Extra key read from ACTION_CLOSE_SYSTEM_DIALOGS broadcasts by the home receiver.
     */
    private static final String INTENTREASON = "reason";

    private TextView buttonsIntroText;
    private TextView testInstructions;
    private TextView testInstructionsExtra;
    private FrameLayout testProgressFrame;
    private ImageView testProgressCircleImage;
    private FrameLayout testResultFrame;
    private TextView testResultText;
    private ImageView testIcon;

    private AppCompatButton skipButton;
    private HealthAnalyticsEvent skipEvent;

    private static final int ICON_VOLUME_UP = R.drawable.ic_volume_up;
    private static final int ICON_VOLUME_DOWN = R.drawable.ic_volume_down;
    private static final int ICON_HOME = R.drawable.ic_home;
    private static final int ICON_POWER = R.drawable.ic_power;

    /**
     * Makes the power receiver act on only the first screen-off broadcast after selected() reset
     * it, so later screen-offs publish no second result.
     */
    private boolean powerButtonAlreadyPressed = false;
    /**
     * Last non-null reason seen by the home receiver; it starts empty, so the onPause home check
     * fails until a broadcast has arrived.
     */
    String homeButtonIntentReason = "";

    /**
     * Always holds exactly one name in the shown code, since onCreate clears it and adds one;
     * moveToNextTest therefore always finds index 0 equal to size 1 minus 1 and ends the tests.
     */
    private final ArrayList<String> tests = new ArrayList<>();
    private String currentTest;

    /**
     * Root view, kept so the key listener can be attached, focused and later removed from it.
     */
    private View view;

    private PowerButtonEventsReceiver powerButtonEventsReceiver;
    private BroadcastReceiver homeButtonBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing first keeps a recreated fragment from holding the name twice; getArguments()
        // must be non-null and carry BUTTON_TEST.
        tests.clear();
        tests.add(getArguments().getString(BUTTON_TEST));

        // Keeps the display from timing out while the user is asked to press a button.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // The power receiver may never have been registered or may already be gone through
        // unSelected; the IllegalArgumentException the platform throws then is swallowed.
        try {
            context.unregisterReceiver(powerButtonEventsReceiver);
        } catch(IllegalArgumentException ex) {

        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_button_test, container, false);

        buttonsIntroText = (TextView) view.findViewById(R.id.button_intro_text);
        testInstructions = (TextView) view.findViewById(R.id.test_instructions);
        testInstructionsExtra = (TextView) view.findViewById(R.id.test_instructions_extra);
        testProgressFrame = (FrameLayout) view.findViewById(R.id.test_progress_frame);
        testProgressCircleImage = (ImageView) view.findViewById(R.id.test_progress_image);
        testResultFrame = (FrameLayout) view.findViewById(R.id.test_result_frame);
        // The result frame stays hidden until a pass or fail is drawn.
        testResultFrame.setVisibility(View.INVISIBLE);
        testResultText = (TextView) view.findViewById(R.id.test_result_pass);
        testIcon = (ImageView) view.findViewById(R.id.test_icon);
        skipButton = (AppCompatButton) view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        // Relies on onCreate having filled the list; an empty list would throw here.
        currentTest = tests.get(0);
        setViewsForTest(currentTest);

        return view;
    }

    private void showAskOverlayDialog() {
        // The dialog appears only on API 25 or later and only when overlay permission is missing;
        // otherwise nothing is shown and the home test just waits for the press.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(context)) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setCancelable(false)
                .setTitle(getString(R.string.health_checker__permission_required_title))
                .setMessage(getString(R.string.health_checker__overlay_permission_dialog))
                .setPositiveButton(getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system overlay-permission page for this package; the result
                        // comes back under ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Declining permission skips the home test: it records the skip state and
                        // analytics event, closes the dialog and moves the player on.
                        setResultStateOnSkip(context, TestResultType.DEVICE_BUTTON_HOME);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.HOME_TEST_SKIP);
                        dialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();
            // Together with setCancelable(false), this forces the user to pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    @Override
    public void selected() {
        super.selected();

        // A new receiver is made on each selection and the flag is reset, so every selection can
        // accept one power press.
        if(currentTest.equals("button-power")) {
            powerButtonAlreadyPressed = false;
            powerButtonEventsReceiver = new PowerButtonEventsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(powerButtonEventsReceiver, intentFilter);
        }

        // The home test has no key event to listen for; it records the reason carried by the
        // close-system-dialogs broadcast, which onPause later checks once the app has left the
        // foreground.
        if(currentTest.equals("button-home")) {
            showAskOverlayDialog();
            homeButtonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without the extra are ignored, so an earlier reason is kept
                    // rather than cleared.
                    if(intent.getStringExtra(INTENTREASON) != null) {
                        homeButtonIntentReason = intent.getStringExtra(INTENTREASON);
                    }
                }
            };
            context.registerReceiver(homeButtonBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // Calling onResume here installs the key listener and marks the test as run at selection
        // time; onResume itself returns early whenever the fragment is not selected.
        onResume();

        // Resets the grey timer circle and clears any earlier result so a reselected test starts
        // fresh.
        testProgressCircleImage.setImageResource(R.drawable.circle_timer_grey);
        testResultText.setText("");
        testResultFrame.setVisibility(View.INVISIBLE);

        sendTestStartedEvent(currentTest);
    }

    @Override
    public void unSelected() {
        super.unSelected();

        // Each unregister swallows IllegalArgumentException, which the platform throws when the
        // receiver is not currently registered.
        if(currentTest.equals("button-power")) {
            try {
                context.unregisterReceiver(powerButtonEventsReceiver);
            } catch(IllegalArgumentException ex) {

            }
        }

        if(currentTest.equals("button-home")) {
            try {
                context.unregisterReceiver(homeButtonBroadcastReceiver);
            } catch(IllegalArgumentException ex) {

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Lifecycle resumes of a fragment that is not selected must not grab key focus or mark
        // tests as run.
        if(!isSelected()) return;

        // Re-enables skip in case a dialog left it disabled.
        if(skipButton != null) {
            skipButton.setEnabled(true);
        }

        setKeyListeners();

        runTest(currentTest);
    }

    private void setKeyListeners() {
        // The view must be focusable in touch mode and hold focus, or its OnKeyListener gets no
        // hardware key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts. A matching key removes the listener before reporting, so
                // auto-repeat or a second press cannot pass twice, and returns true to consume the
                // key. Any other key returns false, so the system still handles it; for example,
                // volume up during the volume-down test still changes the volume.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            if (getCurrentTest().equals("button-volume-up")) {
                                view.setOnKeyListener(null);
                                setTestResultOk();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            if (getCurrentTest().equals("button-volume-down")) {
                                view.setOnKeyListener(null);
                                setTestResultOk();
                                return true;
                            }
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

        if(isSelected()) {
            // The 100 ms delay lets the home task come to the front before the check. A pass needs
            // three things: the home test, another package on top, and a recorded "homekey"
            // reason. It then publishes PASSED, starts the wait service (as a foreground service
            // from API 26), flags the session and brings the app back with its launch intent.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(currentTest.equals("button-home") && isApplicationSentToBackground(context) && homeButtonIntentReason.equalsIgnoreCase(HOMEKEYREASON)) {
                        setResultOk();

                        Intent homeButtonWaitIntent = new Intent(context, HomeButtonWaitService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(homeButtonWaitIntent);
                        } else {
                            context.startService(homeButtonWaitIntent);
                        }

                        DiagnosticsSession.get(context).setHasReceivedHomeButton(true);

                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(launchIntent);
                    }
                }
            }, 100);
        }
    }

    /**
     * Reads the single top running task and reports true when its top activity belongs to another
     * package, such as the launcher after a home press; a missing service or empty list gives
     * false.
     */
    private boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                return !taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
            }
        }
        return false;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Skipped when the fragment is detached, because markTestAsRun needs the context.
     */
    private void runTest(final String currentTest) {
        if(!isAdded()) return;

        this.currentTest = currentTest;

        markTestAsRun(currentTest);
    }

    /**
     * Persists that the named test ran, one flag per test; an unknown name writes nothing.
     */
    private void markTestAsRun(String currentTest) {
        TestStateStorage testStateStorage = new TestStateStorage(context);

        switch (currentTest) {
            case "button-power":
                testStateStorage.setPowerButtonRan(true);
                break;
            case "button-home":
                testStateStorage.setHomeButtonRan(true);
                break;
            case "button-volume-down":
                testStateStorage.setVolumeDownTestRan(true);
                break;
            case "button-volume-up":
                testStateStorage.setVolumeUpTestRan(true);
                break;
        }
    }

    private String getCurrentTest(){
        return currentTest;
    }

    private void setViewsForTest(String currentTest) {
        // Reset placeholder icon size for test icons
        FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams) testIcon.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        switch (currentTest) {
            case "button-power":
                String testInstructionsText = new MarkdownParser().getHTMLFromMarkdown(
                    context.getString(R.string.health_checker__press_power_mdown),
                    ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(testInstructionsText));
                testInstructionsExtra.setVisibility(View.VISIBLE);
                testInstructionsExtra.setText(context.getString(R.string.health_checker__your_screen_will_turn_off));
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_POWER, null));
                layoutParams.width = (int) (100 * metrics.density);
                layoutParams.height = (int) (100 * metrics.density);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
            case "button-home":
                testInstructionsText = new MarkdownParser().getHTMLFromMarkdown(
                    context.getString(R.string.health_checker__press_home_mdown),
                    ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(testInstructionsText));
                testInstructionsExtra.setVisibility(View.VISIBLE);
                testInstructionsExtra.setText(context.getString(R.string.health_checker__your_screen_will_go_white));
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_HOME, null));
                layoutParams.width = (int) (100 * metrics.density);
                layoutParams.height = (int) (100 * metrics.density);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
            case "button-volume-up":
                // The intro text is shown only for volume up and only when the isRetailTradeFlow
                // resource is true; no other case touches it.
                if (context.getResources().getBoolean(R.bool.isRetailTradeFlow)) {
                    buttonsIntroText.setVisibility(View.VISIBLE);
                }
                testInstructionsText = new MarkdownParser().getHTMLFromMarkdown(
                    context.getString(R.string.health_checker__press_volume_up_mdown),
                    ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(testInstructionsText));
                // Volume tests clear the extra text but leave its visibility as the layout set it,
                // unlike power and home, which make it visible.
                testInstructionsExtra.setText("");
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_VOLUME_UP, null));
                layoutParams.width = (int) (100 * metrics.density);
                layoutParams.height = (int) (100 * metrics.density);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
            case "button-volume-down":
                testInstructionsText = new MarkdownParser().getHTMLFromMarkdown(
                    context.getString(R.string.health_checker__press_volume_down_mdown),
                    ResourcesCompat.getColor(getResources(), R.color.test_instruction_highlight_color, null)
                );
                testInstructions.setText(Html.fromHtml(testInstructionsText));
                testInstructionsExtra.setText("");
                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_VOLUME_DOWN, null));
                layoutParams.width = (int) (100 * metrics.density);
                layoutParams.height = (int) (100 * metrics.density);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Maps the test name to its STARTED analytics event; unknown names send nothing.
     */
    private void sendTestStartedEvent(String currentTest) {
        switch (currentTest) {
            case "button-power":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.POWER_TEST_STARTED);
                break;
            case "button-home":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.HOME_TEST_STARTED);
                break;
            case "button-volume-up":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.VOLUME_UP_TEST_STARTED);
                break;
            case "button-volume-down":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.VOLUME_DOWN_TEST_STARTED);
                break;
        }
    }

    /**
     * Maps the test name to its COMPLETE analytics event, sent on both pass and fail.
     */
    private void sendTestCompleteEvent(String currentTest) {
        switch (currentTest) {
            case "button-power":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.POWER_TEST_COMPLETE);
                break;
            case "button-home":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.HOME_TEST_COMPLETE);
                break;
            case "button-volume-up":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.VOLUME_UP_TEST_COMPLETE);
                break;
            case "button-volume-down":
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.VOLUME_DOWN_TEST_COMPLETE);
                break;
        }
    }

    /**
     * Draws the red fail state, publishes FAILED for the matching result type and logs completion;
     * it does not advance, so its caller must call moveToNextTest.
     */
    private void setTestResultFail() {
        testProgressCircleImage.setImageResource(R.drawable.circle_timer_red);
        testResultText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
        testResultText.setText(context.getString(R.string.health_checker__incorrect));
        testResultFrame.setVisibility(View.VISIBLE);
        TestResult testResult;
        switch (currentTest) {
            case "button-power":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                testResult.setState("FAILED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-home":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                testResult.setState("FAILED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-volume-up":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                testResult.setState("FAILED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-volume-down":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                testResult.setState("FAILED");
                TestResultBus.onTestResult(testResult);
                break;
        }
        sendTestCompleteEvent(currentTest);
    }

    /**
     * Used by the volume key path, where the screen is on. It draws the green pass state, logs
     * completion, then publishes through setResultOk, which also advances.
     */
    private void setTestResultOk() {
        testProgressCircleImage.setImageResource(R.drawable.circle_timer_green);
        testResultText.setText(context.getString(R.string.health_checker__pass));
        // Fixed green for the pass text, unlike the fail path, which reads its color from
        // resources.
        testResultText.setTextColor(Color.parseColor("#22b573"));
        testResultFrame.setVisibility(View.VISIBLE);
        sendTestCompleteEvent(currentTest);
        setResultOk();
    }

    /**
     * Publishes PASSED without touching the views; the power and home paths call it directly,
     * because there the screen was off or the app was in the background.
     */
    private void setResultOk() {
        TestResult testResult;
        switch (currentTest) {
            case "button-power":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                testResult.setState("PASSED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-home":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                testResult.setState("PASSED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-volume-up":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                testResult.setState("PASSED");
                TestResultBus.onTestResult(testResult);
                break;
            case "button-volume-down":
                testResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                testResult.setState("PASSED");
                TestResultBus.onTestResult(testResult);
                break;
        }

        moveToNextTest();
    }


    /**
     * After 500 ms it either runs the next name in the list or finishes. With the single entry,
     * indexOf gives 0, which is not below size minus 1 (0), so setButtonTestsComplete runs.
     */
    private void moveToNextTest() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tests.indexOf(currentTest) < tests.size() - 1) {
                    runTest(tests.get(tests.indexOf(currentTest) + 1));
                } else {
                    setButtonTestsComplete();
                }
            }
        }, 500);
    }

    private void setButtonTestsComplete() {
        // Resets to the first entry before asking the player for the next page.
        currentTest = tests.get(0);
        getPlayer().nav().goNext();
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.button_test_skip_button ) {
            showSkipDialog();
        }
    }

    private void showSkipDialog() {
        // Needs an attached activity for the dialog and a test name to pick texts for.
        if (getActivity() == null || TextUtils.isEmpty(currentTest)) return;

        // An unknown name leaves empty title and body, and skipEvent keeps whatever an earlier
        // call set.
        String skipDialogTitle = "";
        String skipDialogBody = "";
        switch(currentTest) {
            case "button-home":
                skipDialogTitle = context.getString(R.string.health_checker__home_review);
                skipDialogBody = context.getString(R.string.health_checker__did_you_press_home);
                skipEvent = HealthAnalyticsEvent.HOME_TEST_SKIP;
                break;
            case "button-power":
                skipDialogTitle = context.getString(R.string.health_checker__power_review);
                skipDialogBody = context.getString(R.string.health_checker__did_you_press_power);
                skipEvent = HealthAnalyticsEvent.POWER_TEST_SKIP;
                break;
            case "button-volume-up":
                skipDialogTitle = context.getString(R.string.health_checker__volume_up_review);
                skipDialogBody = context.getString(R.string.health_checker__did_you_volume_up);
                skipEvent = HealthAnalyticsEvent.VOLUME_UP_TEST_SKIP;
                break;
            case "button-volume-down":
                skipDialogTitle = context.getString(R.string.health_checker__volume_down_review);
                skipDialogBody = context.getString(R.string.health_checker__did_you_volume_down);
                skipEvent = HealthAnalyticsEvent.VOLUME_DOWN_TEST_SKIP;
                break;
        }

        // Yes marks the test failed and advances. No re-enables skip and closes the dialog. Skip
        // test records the skip state, when findByTestName resolves the name, sends skipEvent and
        // navigates the player directly.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(skipDialogTitle)
                .setMessage(skipDialogBody)
                .setPositiveButton(getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTestResultFail();
                        moveToNextTest();
                    }
                })
                .setNegativeButton(getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(skipButton != null) {
                            skipButton.setEnabled(true);
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        TestResultType testType = TestResultType.findByTestName(currentTest);
                        if (testType != null) {
                            setResultStateOnSkip(context, testType);
                        }
                        AnalyticsSender.sendEvent(context, skipEvent);
                        dialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();
        // Tapping outside must not close the dialog without a choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles screen-off broadcasts registered in selected(). It acts only while this fragment is
     * selected, on the power test and before any press was taken, and ignores screen-offs while
     * another app is on top. It then flags the session, wakes the screen and publishes PASSED.
     */
    public class PowerButtonEventsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isSelected() && !powerButtonAlreadyPressed && currentTest.equals("button-power")) {
                if(isApplicationSentToBackground(ButtonTestFragment.this.context)) return;
                // Set before any further work, so a second screen-off during this handling is
                // ignored.
                powerButtonAlreadyPressed = true;

                DiagnosticsSession.get(ButtonTestFragment.this.context).setHasReceivedPowerButton(true);

                PowerManager powerManager = (PowerManager) ButtonTestFragment.this.context.getSystemService(Context.POWER_SERVICE);
                if(powerManager != null) {
                    // Briefly wake the screen back up after the power button turned it off
                    @SuppressWarnings("deprecation") PowerManager.WakeLock screenOnWakelock = powerManager.newWakeLock(268435482, "TAG");
                    // Without reference counting, the single release below fully drops the lock
                    // after the acquire has woken the screen.
                    screenOnWakelock.setReferenceCounted(false);
                    screenOnWakelock.acquire();
                    screenOnWakelock.release();
                }
                setResultOk();
            }
        }
    }
}
