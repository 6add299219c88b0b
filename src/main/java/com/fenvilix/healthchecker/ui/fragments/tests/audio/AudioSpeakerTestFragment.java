/*
 * Configures the shared audio test for the loudspeaker. Its hooks record that the test ran, send
 * speaker analytics events, and supply the volume, strings, result type, pause and output mode.
 * Its numbers match the headphone test's (0.5 volume, no pause, mode 3), but it does not require
 * headphones and does not override showErrorDialog.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class AudioSpeakerTestFragment extends AudioTestBaseFragment {

    @Override
    void markTestAsRun() {
        new TestStateStorage(context).setAudioSpeakerTestRan(true);
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_STARTED);
    }

    @Override
    float getVolumeScale() {
        return 0.5f;
    }

    @Override
    String getTestTitle() {
        return context.getString(R.string.health_checker__loudspeaker_test);
    }

    @Override
    boolean getAreHeadphonesRequired() {
        // Under AudioEligibilityCheck's rules, false means a plugged-in wired headset or any
        // Bluetooth route makes the device ineligible, with a disconnect-headphones message.
        return false;
    }

    @Override
    int getPrePlayPauseDuration() {
        // There is no pause before playback, unlike the earpiece test's 2000.
        return 0;
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_SPEAKER_TEST;
    }

    @Override
    int getAudioOutputMode() {
        return 3;
    }

    @Override
    String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_loudspeaker);
    }

    @Override
    String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__loudspeaker_status);
    }

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_COMPLETE);
    }

    @Override
    void sendTestSkippedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_SKIP);
    }
}
