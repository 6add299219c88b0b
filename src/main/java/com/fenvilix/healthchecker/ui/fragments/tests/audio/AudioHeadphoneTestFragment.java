/*
 * Configures the shared audio test for wired headphones. Its hooks record that the test ran, send
 * headphone analytics events, and supply a 0.5 volume scale, no pre-play pause, output mode 3 and
 * headphone strings. Because it requires headphones, under AudioEligibilityCheck an unplugged
 * wired headset or any active Bluetooth route makes the device ineligible. It also replaces
 * showErrorDialog with its own dialog offering skip, fail and retry.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

public class AudioHeadphoneTestFragment extends AudioTestBaseFragment {

    @Override
    void markTestAsRun() {
        new TestStateStorage(context).setAudioHeadphoneTestRan(true);
    }

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_COMPLETE);
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_STARTED);
    }

    @Override
    void sendTestSkippedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_SKIP);
    }

    @Override
    float getVolumeScale() {
        return 0.5f;
    }

    @Override
    String getTestTitle() {
        return context.getString(R.string.health_checker__headphone_test);
    }

    @Override
    boolean getAreHeadphonesRequired() {
        // true flips AudioEligibilityCheck's wired-headset rule: a missing headset fails with a
        // connect-headphones message instead of a present one failing.
        return true;
    }

    @Override
    int getPrePlayPauseDuration() {
        return 0;
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_HEADPHONE_TEST;
    }

    @Override
    int getAudioOutputMode() {
        return 3;
    }

    @Override
    String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_headset_sound);
    }

    @Override
    String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__earphone_status);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its three buttons.
     */
    @Override
    protected void showErrorDialog(AudioEligibilityCheck.AudioEligibilityResult result) {
        // The builder needs an attached activity, so when there is none, nothing is shown.
        if (getActivity()==null){
            return;
        }
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getErrorDialogTitle())
                .setMessage(result.getErrorMessage())
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skip stores the skip result for this test type and sends the skip event,
                        // then dismisses the dialog and moves the player to the next step.
                        TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                        sendTestSkippedEvent();
                        dialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTestResultFail();
                    }
                })
                .setPositiveButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initialiseTest();
                        updateButtons(false);
                    }
                })
                .show();
    }
}
