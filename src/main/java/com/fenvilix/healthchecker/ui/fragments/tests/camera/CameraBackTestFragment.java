/*
 * Configures the shared camera test for the rear camera, returning its title, instruction caption,
 * intro animation, skip-dialog question, analytics events, result type and persisted ran flag from
 * resources and constants.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class CameraBackTestFragment extends CameraTestBaseFragment {

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_COMPLETE);
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_BACK_TEST;
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_STARTED);
    }

    @Override
    void sendTestSkipEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_SKIP);
    }

    @Override
    void markTestAsRun() {
        // Stores only that the rear camera test was reached, not whether it passed.
        new TestStateStorage(context).setCameraBackTestRan(true);
    }

    @Override
    String getTestTitle() {
        // The title is read through getResources(), which needs the fragment to be attached, while
        // the other strings are read through context.
        return getResources().getString(R.string.health_checker__back_camera_intro_title);
    }

    @Override
    String getInstructionString() {
        return context.getString(R.string.health_checker__back_camera_intro_caption);
    }

    @Override
    int getCameraImageResourceId() {
        // Returns a raw resource id for the rear-camera intro animation rather than a drawable.
        return R.raw.intro_lottie_rear_camera;
    }

    @Override
    String getSkipDialogMessage() {
        // Question for the skip confirmation, asking whether the user held up the rear camera.
        return context.getString(R.string.health_checker__did_you_hold_rear_camera);
    }

    @Override
    int getCameraFacing() {
        // Rear facing, given as the android.hardware.Camera CameraInfo constant.
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
