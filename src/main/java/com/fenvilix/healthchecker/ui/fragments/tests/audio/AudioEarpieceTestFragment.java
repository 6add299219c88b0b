/*
 * Configures the shared audio test for the phone's earpiece by overriding AudioTestBaseFragment
 * hooks. The hooks record that the test ran, send earpiece-specific analytics events, and supply
 * the volume scale, strings, result type, pre-play pause and output mode. Every value is a
 * constant or a string resource.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class AudioEarpieceTestFragment extends AudioTestBaseFragment {

    @Override
    void markTestAsRun() {
        new TestStateStorage(context).setAudioEarpieceTestRan(true);
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_STARTED);
    }

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_COMPLETE);
    }

    @Override
    void sendTestSkippedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_SKIP);
    }

    @Override
    float getVolumeScale() {
        // 0.3 is the lowest volume scale of the three audio tests; the headphone and speaker tests
        // return 0.5.
        return 0.3f;
    }

    @Override
    String getTestTitle() {
        return context.getString(R.string.health_checker__earpiece_test);
    }

    @Override
    boolean getAreHeadphonesRequired() {
        // Under AudioEligibilityCheck's rules, false means a plugged-in wired headset makes the
        // device ineligible, with a disconnect-headphones message.
        return false;
    }

    @Override
    String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_earpiece_sound);
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_EARPIECE_TEST;
    }

    @Override
    String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__earpiece_status);
    }

    @Override
    int getPrePlayPauseDuration() {
        // This is the only nonzero pre-play pause among the three tests; the headphone and speaker
        // tests return 0.
        return 2000;
    }

    @Override
    int getAudioOutputMode() {
        // Returns output mode 0, unlike the 3 returned by the headphone and speaker tests.
        return 0;
    }
}
