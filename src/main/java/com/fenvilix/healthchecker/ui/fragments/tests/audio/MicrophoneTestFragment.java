/*
 * Runs a speech-recognition check of the microphone by asking the user to say today's weekday name
 * and comparing what the recognizer hears with it. Selecting the fragment resets the status views,
 * records the test as run and started, then beginTest checks audio eligibility and launches the
 * system recognizer with request code MICROPHONE_TEST. onActivityResult checks eligibility again,
 * passes on a case-insensitive match, relaunches the recognizer on a mismatch, and shows the
 * repeat button when no result comes back. Pass and fail post a TestResult on TestResultBus and
 * call goNextWithDelay, while an ineligible device gets a retry-or-skip dialog.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MicrophoneTestFragment extends TestBaseFragment implements View.OnClickListener {

    /**
     * Request code that routes the recognizer's answer into onActivityResult; results with any
     * other request code fall through the switch untouched.
     */
    private static final int MICROPHONE_TEST = 100;
    private AppCompatButton skipButton;
    private AppCompatButton repeatTestButton;
    AppCompatImageView statusImage;
    TextView statusText;
    /**
     * Localized weekday name the user must say; it stays empty until selected() fills it, so both
     * the prompt and the comparison depend on selected() running first.
     */
    private String dayOfTheWeek = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_microphone_test, container, false);

        skipButton = (AppCompatButton) view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        repeatTestButton = (AppCompatButton) view.findViewById(R.id.button_repeat_test);
        // When the layout has a repeat button, it shares this fragment's click handler with the
        // skip button.
        if(repeatTestButton!=null) {
            repeatTestButton.setOnClickListener(this);
        }

        LottieAnimationView animationView = (LottieAnimationView) view.findViewById(R.id.test_animation);
        animationView.useHardwareAcceleration(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        statusImage = (AppCompatImageView) view.findViewById(R.id.statusImage);
        statusText = (TextView) view.findViewById(R.id.statusTextView);

        // The result icon and text stay hidden until a pass or fail result fills them in.
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and getWeekdays returns eight
     * entries with an empty index 0, so the value indexes the array directly; a Tuesday gives 3
     * and, in an English locale, "Tuesday".
     */
    private String getTodayName() {
        Calendar calendar = Calendar.getInstance();
        int todayInt = calendar.get(Calendar.DAY_OF_WEEK);
        String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        return weekDays[todayInt];
    }

    @Override
    public void selected() {
        super.selected();
        skipButton.setEnabled(true);

        // Hides any earlier status and the repeat button so a reselected test starts from a blank
        // screen.
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        repeatTestButton.setVisibility(View.INVISIBLE);

        // The day is captured once per selection, so the prompt and the later check use the same
        // name even if midnight passes while the recognizer is open.
        dayOfTheWeek = getTodayName();

        // Repeats onResume's work here because the lifecycle call returns early while isSelected()
        // is false; this re-enables skip and marks the test as run.
        onResume();
        sendTestStartedEvent();
        beginTest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming an unselected page does nothing, so the test is marked as run only while it is
        // the selected one.
        if (!isSelected()) {
            return;
        }

        if (skipButton != null) {
            skipButton.setEnabled(true);
        }

        runTest();
    }

    private void runTest() {
        // isAdded() is false while the fragment is detached from an activity, and then nothing is
        // stored.
        if (!isAdded()) {
            return;
        }

        markTestAsRun();
    }

    private void markTestAsRun() {
        // Persists only a flag that the test was reached, not whether it passed.
        new TestStateStorage(context).setMicrophoneTestRan(true);
    }

    private void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_STARTED);
    }

    private void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_COMPLETE);
    }

    /**
     * Shows the red cross and failure text, hides both buttons so they can no longer trigger
     * another result, then posts a FAILED result and advances.
     */
    private void setTestResultFail() {
        sendTestCompleteEvent();
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_x_red);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
        statusText.setText(context.getString(R.string.health_checker__incorrect));
        skipButton.setVisibility(View.GONE);
        repeatTestButton.setVisibility(View.GONE);
        TestResult result = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        result.setState("FAILED");
        TestResultBus.onTestResult(result);
        goNextWithDelay();
    }

    /**
     * Mirrors the fail path with the green tick and a PASSED state; the skip button is also
     * disabled as well as hidden.
     */
    private void setResultOk() {
        sendTestCompleteEvent();
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ic_tick_green);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
        statusText.setText(context.getString(R.string.health_checker__nice_work));
        skipButton.setVisibility(View.GONE);
        repeatTestButton.setVisibility(View.GONE);
        TestResult result = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        result.setState("PASSED");
        TestResultBus.onTestResult(result);
        skipButton.setEnabled(false);
        goNextWithDelay();
    }

    /**
     * Shown when no activity handles the speech intent; OK opens the store listing for the package
     * named in the URI.
     */
    private void installGoogleVoice() {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(context.getString(R.string.health_checker__install_google_voice))
                .setPositiveButton(getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        }
                    }
                }).show();
    }


    /**
     * Free-form recognition in the device locale; the prompt shows the day in upper case, which is
     * harmless because the check ignores case.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                String.format(getString(R.string.health_checker__microphone_say_word), dayOfTheWeek.toUpperCase()));
        try {
            startActivityForResult(intent, MICROPHONE_TEST);
        } catch (ActivityNotFoundException e) {
            installGoogleVoice();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case MICROPHONE_TEST: {
                // Eligibility is checked again on return because audio conditions may have changed
                // while the recognizer was in front; when ineligible, the recognizer's answer is
                // ignored and the retry-or-skip dialog appears.
                AudioEligibilityCheck.AudioEligibilityResult eligibilityResult = new AudioEligibilityCheck(context, false).getEligibilityResult();
                if (eligibilityResult.isEligible()) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        ArrayList<String> matches = intent
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the top-ranked match is compared: with dayOfTheWeek "Tuesday", a
                        // top result "tuesday" passes, while "Tuesday morning" fails equality and
                        // restarts listening.
                        String text = matches.get(0);
                        if (text.equalsIgnoreCase(dayOfTheWeek)) {
                            setResultOk();
                        } else {
                            // A wrong word is not a failure; the recognizer simply opens again.
                            beginTest();
                        }
                    } else {
                        // A cancelled or empty recognition leaves the test open and offers the
                        // repeat button instead of relaunching automatically.
                        repeatTestButton.setVisibility(View.VISIBLE);
                    }
                    break;
                } else {
                    showErrorDialog(eligibilityResult.getErrorMessage());
                    break;
                }
            }
        }
    }

    /**
     * Entry point for each attempt, used on selection, after a mismatch, from the repeat button
     * and from the error dialog's retry.
     */
    private void beginTest() {
        AudioEligibilityCheck.AudioEligibilityResult eligibilityResult = new AudioEligibilityCheck(context, false).getEligibilityResult();
        if (eligibilityResult.isEligible()) {
            startVoiceInput();
        } else {
            showErrorDialog(eligibilityResult.getErrorMessage());
        }
    }

    private void showErrorDialog(String error) {
        // The dialog needs a host activity; when the fragment is detached, no dialog appears and
        // the test stays where it is.
        if (getActivity() == null) {
            return;
        }

        // Not cancelable, so the user must choose between retry, which re-runs the eligibility
        // check, and skip, which records the skip, logs it and moves on at once.
        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.common__error))
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {
                        beginTest();
                    }
                })
                .setNegativeButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {
                        setResultStateOnSkip(context, TestResultType.DEVICE_MICROPHONE_TEST);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_SKIP);
                        clickedDialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                }).show();
    }

    /**
     * Asks whether the user actually spoke the day: yes counts as a fail, no closes the dialog and
     * re-enables skip, and the neutral button skips the test.
     */
    private void showSkipDialog() {
        if (getActivity() == null) {
            return;
        }

        final android.support.v7.app.AlertDialog reviewDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(String.format(context.getString(R.string.health_checker__did_you_speak_into_microphone), dayOfTheWeek))
                .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {
                        setTestResultFail();
                        goNextWithDelay();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {
                        if (skipButton != null) skipButton.setEnabled(true);
                        clickedDialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface clickedDialog, int which) {
                        setResultStateOnSkip(context, TestResultType.DEVICE_MICROPHONE_TEST);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_SKIP);
                        clickedDialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();
        // A touch outside the dialog does not close it.
        reviewDialog.setCanceledOnTouchOutside(false);
        reviewDialog.show();


    }

    public void onClick(View view)

    {
        // Both buttons share this handler and are told apart by view id.
        int i = view.getId();

        if (i == R.id.button_test_skip_button) {
            showSkipDialog();
        }

        if (i == R.id.button_repeat_test) {
            beginTest();
            // The repeat button is hidden once the new attempt starts, and onActivityResult shows
            // it again if that attempt returns no result.
            repeatTestButton.setVisibility(View.INVISIBLE);
        }
    }
}
