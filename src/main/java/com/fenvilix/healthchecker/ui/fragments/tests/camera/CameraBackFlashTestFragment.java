/*
 * Configures the shared flash test for the rear camera, supplying the rear-flash title, the
 * started, complete and skip analytics events, the DEVICE_CAMERA_BACK_FLASH_TEST result type and
 * the persisted ran flag.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

public class CameraBackFlashTestFragment extends CameraFlashTestBaseFragment {

    @Override
    String getTestTitle() {
        return context.getString(R.string.health_checker__rear_flash_test);
    }

    @Override
    void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_COMPLETE);
    }

    @Override
    void sendTestSkipEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_SKIP);
    }

    @Override
    TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST;
    }

    @Override
    void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_STARTED);
    }

    @Override
    void markTestAsRun() {
        // Records in TestStateStorage only that the rear flash test was reached, not its outcome.
        new TestStateStorage(context).setCameraBackFlashTestRan(true);
    }

    @Override
    int getCameraFacing() {
        // Rear facing, given as the android.hardware.Camera CameraInfo constant.
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
