/*
 * Front-camera flash test. It gives the base fragment the front camera facing, title and result
 * type, sends the front flash analytics events, and stores a ran flag in TestStateStorage.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class CameraFrontFlashTestFragment extends CameraFlashTestBaseFragment {

    @Override
    String getTestTitle() {
        return context.getString(R.string.health_checker__front_flash_test);
    }

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_COMPLETE);
    }

    @Override
    void sendTestSkipEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_SKIP);
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST;
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_STARTED);
    }

    @Override
    void markTestAsRun() {
        TestStateStorage storage = new TestStateStorage(context);
        storage.setCameraFrontFlashTestRan(true);
    }

    @Override
    int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

}
