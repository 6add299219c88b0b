/*
 * Front-camera variant of CameraTestBaseFragment. It supplies the front camera facing, the title,
 * the intro caption, a raw intro resource, the skip-dialog question, the front camera result type
 * and its analytics events, and it sets the front camera ran flag in TestStateStorage.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class CameraFrontTestFragment extends CameraTestBaseFragment {

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_COMPLETE);
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_FRONT_TEST;
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_STARTED);
    }

    @Override
    void sendTestSkipEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_SKIP);
    }

    @Override
    void markTestAsRun() {
        TestStateStorage storage = new TestStateStorage(context);
        storage.setCameraFrontTestRan(true);
    }

    @Override
    String getTestTitle() {
        return getResources().getString(R.string.health_checker__front_camera_test);
    }

    @Override
    String getInstructionString() {
        return context.getString(R.string.health_checker__front_camera_intro_caption);
    }

    @Override
    int getCameraImageResourceId() {
        return R.raw.intro_lottie_front_camera;
    }

    @Override
    String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hold_front_camera);
    }

    @Override
    int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

}
