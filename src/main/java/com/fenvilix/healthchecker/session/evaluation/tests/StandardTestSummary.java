/*
 * Builds the ordered list of result rows for the health checker summary screen. The single method
 * asks TestConfigParser whether each test is enabled. For every enabled test it appends an
 * EvaluationItem with a fixed id, a localized title, the state string from the matching
 * TestResultProvider getter and, for most rows, a display text chosen from that state. Rows are
 * appended in one fixed order, which becomes both the on-screen order and the input
 * TestResultsDiffCallback matches by id. A few rows are gated by DiagnosticsSettingsAdapter
 * instead of, or as well as, the test config, and the account row is added on every call.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

/**
 * Holds no fields, so each call to getTestSummaryList rebuilds everything from the current
 * results, and two calls give independent lists that can be compared row by row.
 */
public class StandardTestSummary {

    public StandardTestSummary() {
    }

    /**
     * Returns a new list each time. A disabled test simply leaves no row, so positions shift
     * between configurations and rows must be matched by id rather than by index. Each
     * state-to-text switch below gives "PASSED" and "FAILED" their own strings and sends any other
     * value to the unknown text. A null state would throw NullPointerException from the switch.
     */
    public ArrayList<EvaluationItem> getTestSummaryList(Context context) {
        DiagnosticsSession session = DiagnosticsSession.get(context);
        // Runs once, before the result provider is created and before any result, including the
        // lock-screen result further down, is read.
        session.refreshDeviceLockState();

        // One provider serves every row except the button row. Each getter returns a TestResult
        // whose getState string becomes the row state.
        TestResultProvider results = new TestResultProvider(context);
        ArrayList<EvaluationItem> summaryList = new ArrayList<>();

        // A single parser answers every enabled check below, each keyed by a config name such as
        // "display-touch".
        TestConfigParser configParser = new TestConfigParser();
        if ( configParser.isTestEnabled(context, "display-touch") ) {

            EvaluationItem touchItem = new EvaluationItem();
            touchItem.id = "DEVICE_TOUCH";
            touchItem.title = context.getString(R.string.health_checker__touch_screen_question);
            TestResult result =  results.getTouchTestResult();
            touchItem.state = result.getState();

            // Example: a stored state of "PASSED" gives the working-ok text, "FAILED" gives the
            // fail text, and "STATE_NOT_RUN" or any other string gives the unknown text. Every
            // case ends in break or is the last branch, so no case falls through into the next.
            switch ( touchItem.state ) {
                case "PASSED":
                    touchItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED": {
                    touchItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    touchItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            // The touch, screen, pixel, button, audio, camera and battery rows set hasChevron to
            // true, while the detection, sensor, network, PIN and account rows set it to false.
            touchItem.hasChevron = true;
            summaryList.add(touchItem);
        }

        // Declared here because its first use is the screen-row condition. The same instance is
        // reused later for the PIN-check gate.
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        // The glass row is added when either the crack test is enabled or isBuddyEnabled returns
        // true, so it can appear even with "display-crack" switched off.
        if ( configParser.isTestEnabled(context, "display-crack") || diagnosticsSettingsAdapter.isBuddyEnabled()) {

            EvaluationItem screenItem = new EvaluationItem();
            screenItem.id = "DEVICE_GLASS";
            screenItem.title = context.getString(R.string.health_checker__screen_not_cracked_chipped);
            TestResult result =  results.getScreenTestResult();
            // The state comes from a different getter than the touch row, but it is mapped the
            // same way, with its own pass and fail wording.
            screenItem.state = result.getState();

            switch ( screenItem.state ) {
                case "PASSED":
                    screenItem.text = context.getString(R.string.health_checker__no_cracks);
                    break;
                case "FAILED": {
                    screenItem.text = context.getString(R.string.health_checker__cracked);
                    break;
                }
                default: {
                    screenItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            screenItem.hasChevron = true;
            summaryList.add(screenItem);

        }

        if ( configParser.isTestEnabled(context, "display-pixel")) {

            EvaluationItem pixelsItem = new EvaluationItem();
            // Here the result is fetched before id and title are set. None of these assignments
            // depends on another, so their order has no effect.
            TestResult pixelTestResult = results.getPixelsResult();
            pixelsItem.id= "DEVICE_PIXEL";
            pixelsItem.title = context.getString(R.string.health_checker__display_functions_properly);
            pixelsItem.state = pixelTestResult.getState();
            switch ( pixelsItem.state ) {
                case "PASSED":
                    pixelsItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED": {
                    pixelsItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default:
                    pixelsItem.text = context.getString(R.string.health_checker__unknown);
            }

            pixelsItem.hasChevron = true;
            summaryList.add(pixelsItem);
        }

        // The four button keys collapse into one row: if at least one of them is enabled, a single
        // DEVICE_BUTTON_ALL row is added. With all four disabled, no button row exists at all.
        if ( configParser.isTestEnabled(context, "button-volume-down")
                || configParser.isTestEnabled(context, "button-home")
                || configParser.isTestEnabled(context, "button-power")
                || configParser.isTestEnabled(context, "button-volume-up")) {

            EvaluationItem buttonItem = new EvaluationItem();
            buttonItem.id = "DEVICE_BUTTON_ALL";
            buttonItem.title = context.getString(R.string.health_checker__functioning_keys_question);
            buttonItem.hasChevron = true;

            // The button state comes from a new ButtonTestEvaluator rather than from the shared
            // result provider. The string it returns must be non-null because the switch below
            // reads it directly.
            ButtonTestEvaluator buttonTestEvaluator = new ButtonTestEvaluator();
            buttonItem.state = buttonTestEvaluator.evaluateButtonResults(context);

            switch ( buttonItem.state ) {
                case "PASSED": {
                    buttonItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    buttonItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    buttonItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            summaryList.add(buttonItem);
        }


        // Loudspeaker / Speaker Audio test
        if ( configParser.isTestEnabled(context, "audio-speaker")) {

            EvaluationItem speakerItem = new EvaluationItem();
            speakerItem.id= "AUDIO_SPEAKER";
            speakerItem.title = context.getString(R.string.health_checker__loudspeaker_functions);

            // The state is read directly from the returned TestResult without a local variable, so
            // a null result would throw here, before the switch is reached.
            speakerItem.state = results.getAudioSpeakerTestResult().getState();

            switch ( speakerItem.state ) {
                case "PASSED":{
                    speakerItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    speakerItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    speakerItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            speakerItem.hasChevron = true;
            summaryList.add(speakerItem);
        }

        // Microphone test
        if ( configParser.isTestEnabled(context, "audio-microphone")) {

            EvaluationItem microphoneItem = new EvaluationItem();
            microphoneItem.id= "MICROPHONE";
            microphoneItem.title = context.getString(R.string.health_checker__microphone_functions);

            microphoneItem.state = results.getMicrophoneTestResult().getState();

            switch ( microphoneItem.state ) {
                case "PASSED":{
                    microphoneItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    microphoneItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    microphoneItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            microphoneItem.hasChevron = true;
            summaryList.add(microphoneItem);
        }

        // Earpiece Audio test
        if ( configParser.isTestEnabled(context, "audio-earpiece")) {

            EvaluationItem earpieceItem = new EvaluationItem();
            earpieceItem.id= "AUDIO_EARPIECE";
            earpieceItem.title = context.getString(R.string.health_checker__earpiece_functions);
            // Same pattern as the speaker and microphone rows: one getter, one state, and text
            // chosen by the shared three-way mapping.
            earpieceItem.state = results.getAudioEarpieceTestResult().getState();

            switch ( earpieceItem.state ) {
                case "PASSED":{
                    earpieceItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    earpieceItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    earpieceItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            earpieceItem.hasChevron = true;
            summaryList.add(earpieceItem);
        }

        // Headphone Audio test
        if ( configParser.isTestEnabled(context, "audio-headphone")) {

            EvaluationItem headphoneItem = new EvaluationItem();
            // As with the pixel row, the result is held in a local first. Nothing else reads it
            // besides the state assignment.
            TestResult headphoneTestResult = results.getAudioHeadphoneTestResult();
            headphoneItem.id= "AUDIO_HEADPHONE";
            headphoneItem.title = context.getString(R.string.health_checker__headphone_functions);
            headphoneItem.state = headphoneTestResult.getState();

            switch ( headphoneItem.state ) {
                case "PASSED": {
                    headphoneItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    headphoneItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    headphoneItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            headphoneItem.hasChevron = true;
            summaryList.add(headphoneItem);
        }


        if ( configParser.isTestEnabled(context, "camera-front")){

            // front
            EvaluationItem cameraFrontItem = new EvaluationItem();
            cameraFrontItem.id= "CAMERA_FRONT";
            cameraFrontItem.title = context.getString(R.string.health_checker__front_camera_functions);

            // Each camera check has its own config key, so the front and back rows can be enabled
            // independently of each other.
            cameraFrontItem.state = results.getCameraFrontTestResult().getState();

            switch ( cameraFrontItem.state ) {
                case "PASSED":{
                    cameraFrontItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED":{
                    cameraFrontItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    cameraFrontItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            cameraFrontItem.hasChevron = true;
            summaryList.add(cameraFrontItem);
        }

        if ( configParser.isTestEnabled(context, "camera-back")) {

            // back
            EvaluationItem cameraBackItem = new EvaluationItem();
            cameraBackItem.id= "CAMERA_BACK";
            cameraBackItem.title = context.getString(R.string.health_checker__rear_camera_functions);
            cameraBackItem.state = results.getCameraBackTestResult().getState();

            switch ( cameraBackItem.state ) {
                case "PASSED":{
                    cameraBackItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    cameraBackItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    cameraBackItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            cameraBackItem.hasChevron = true;
            summaryList.add(cameraBackItem);
        }

        if ( configParser.isTestEnabled(context, "camera-back-flash")) {

            // rear flash
            EvaluationItem cameraBackFlashItem = new EvaluationItem();
            cameraBackFlashItem.id= "CAMERA_BACK_FLASH";
            cameraBackFlashItem.title = context.getString(R.string.health_checker__rear_flash_functions);
            // The flash row depends only on "camera-back-flash", not on whether "camera-back" is
            // enabled.
            cameraBackFlashItem.state = results.getCameraBackFlashTestResult().getState();

            switch ( cameraBackFlashItem.state ) {
                case "PASSED":{
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            cameraBackFlashItem.hasChevron = true;
            summaryList.add(cameraBackFlashItem);
        }

        if ( configParser.isTestEnabled(context, "detect-bluetooth")) {

            // bluetooth
            EvaluationItem bluetoothItem = new EvaluationItem();
            bluetoothItem.id= "DETECT_BLUETOOTH";
            bluetoothItem.title = context.getString(R.string.health_checker__bluetooth_functions);

            bluetoothItem.state = results.getBluetoothResult().getState();

            switch ( bluetoothItem.state ) {
                case "PASSED":{
                    bluetoothItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    bluetoothItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    bluetoothItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            // From here on, the detection rows mark hasChevron false, in contrast to the audio and
            // camera rows above.
            bluetoothItem.hasChevron = false;
            summaryList.add(bluetoothItem);
        }

        if ( configParser.isTestEnabled(context, "detect-sim")) {

            // sim
            EvaluationItem simItem = new EvaluationItem();
            simItem.id= "DETECT_SIM";
            simItem.title = context.getString(R.string.health_checker__sim_functions);

            // The SIM row takes its state from getSimDetected and maps it like the other rows.
            simItem.state = results.getSimDetected().getState();

            switch ( simItem.state ) {
                case "PASSED":{
                    simItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    simItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    simItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            simItem.hasChevron = false;
            summaryList.add(simItem);
        }

        if ( configParser.isTestEnabled(context, "battery-charge")) {

            // Battery Charging
            EvaluationItem batteryChargingItem = new EvaluationItem();
            batteryChargingItem.id = "DEVICE_BATTERY_CHARGING";
            batteryChargingItem.title = context.getString(R.string.health_checker__device_charge_functions);
            // This row sets only id, title, state and hasChevron. No text is chosen from the
            // state, so the raw state string is the only outcome it carries.
            batteryChargingItem.state = results.getBatteryChargingResult().getState();

            batteryChargingItem.hasChevron = true;
            summaryList.add(batteryChargingItem);
        }

        if ( configParser.isTestEnabled(context, "battery-health")) {

            // Battery Health
            EvaluationItem batteryHealthItem = new EvaluationItem();
            batteryHealthItem.id = "DEVICE_BATTERY_HEALTH";
            batteryHealthItem.title = context.getString(R.string.health_checker__battery_status_result);
            TestResult batteryHealthResult = results.getBatteryHealthResult();
            // Two separate results feed a single battery-health row, combined below.
            TestResult batteryTempResult = results.getBatteryTempResult();

            // Combination rule: the row is STATE_NOT_RUN only when both results are STATE_NOT_RUN,
            // PASSED only when both are PASSED, and FAILED for every other mix. Example: health
            // PASSED with temperature STATE_NOT_RUN is neither both-not-run nor both-passed, so
            // the row becomes FAILED. A null state from either result would throw in equals.
            if ( batteryHealthResult.getState().equals("STATE_NOT_RUN")
                    && batteryTempResult.getState().equals("STATE_NOT_RUN")) {
                batteryHealthItem.state = "STATE_NOT_RUN";
            } else {
                if ( batteryHealthResult.getState().equals("PASSED")
                        && batteryTempResult.getState().equals("PASSED") ) {
                    batteryHealthItem.state = "PASSED";
                }
                else {
                    batteryHealthItem.state = "FAILED";
                }
            }

            batteryHealthItem.hasChevron = true;
            summaryList.add(batteryHealthItem);
        }

        if ( configParser.isTestEnabled(context, "battery-drain")) {

            // Battery Drain test
            EvaluationItem batteryDrainItem = new EvaluationItem();
            batteryDrainItem.id = "DEVICE_BATTERY_DRAIN";
            batteryDrainItem.title = context.getString(R.string.health_checker__battery_drain_result_title);
            TestResult batteryDrainResult = results.getBatteryDrainResult();
            // Like the charging row, the drain state is copied as is and no text is set.
            batteryDrainItem.state = batteryDrainResult.getState();

            batteryDrainItem.hasChevron = true;
            summaryList.add(batteryDrainItem);
        }

        // pin locked
        EvaluationItem lockItem = new EvaluationItem();
        // The lock row is always built and its result always fetched, but it is gated by the
        // settings adapter instead of a config key. It sets no text.
        lockItem.id = "PIN_LOCK";
        lockItem.title = context.getString(R.string.health_checker__passcode_disabled);
        TestResult lockResult = results.getLockScreenDisabledResult();
        lockItem.state = lockResult.getState();
        lockItem.hasChevron = false;

        // Only isPinCheckEnabled decides whether the already-built lock row reaches the list.
        if ( diagnosticsSettingsAdapter.isPinCheckEnabled() ) {
            summaryList.add(lockItem);
        }

        // google signed out
        EvaluationItem googleItem = new EvaluationItem();
        // The account row has no enable check and is appended on every call, after any PIN row and
        // before the sensor rows.
        googleItem.id= "DEVICE_ACCOUNT";
        googleItem.title = context.getString(R.string.health_checker__google);
        TestResult googleResult = results.getGoogleSignedOutResult();
        googleItem.state = googleResult.getState();

        // This switch has a third case. STATE_PERMISSION_NEEDED gets a literal text instead of a
        // string resource, and any other state, including STATE_NOT_RUN, still falls to the
        // unknown text.
        switch ( googleItem.state ) {

            case "PASSED": {
                googleItem.text = context.getString(R.string.health_checker__signed_out);
                break;
            }

            case "FAILED": {
                googleItem.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            }

            case "STATE_PERMISSION_NEEDED": {
                googleItem.text = "Permission needed";
                break;
            }

            default: {
                googleItem.text = context.getString(R.string.health_checker__unknown);
            }
        }

        googleItem.hasChevron = false;

        summaryList.add(googleItem);

        if ( configParser.isTestEnabled(context, "sensor-magnetometer")) {

            // magnetometer
            EvaluationItem magnetoItem = new EvaluationItem();
            magnetoItem.id= "MAGNETOMETER";
            magnetoItem.title = context.getString(R.string.health_checker__magnetometer_functions);

            // The sensor rows follow the same one-getter, three-way pattern, each behind its own
            // "sensor-" key.
            magnetoItem.state = results.getMagnetometerResult().getState();

            switch ( magnetoItem.state ) {
                case "PASSED":{
                    magnetoItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    magnetoItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    magnetoItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            magnetoItem.hasChevron = false;
            summaryList.add(magnetoItem);
        }

        if ( configParser.isTestEnabled(context, "sensor-accelerometer")) {

            // accelerometer
            EvaluationItem accelItem = new EvaluationItem();
            accelItem.id= "ACCELEROMETER";
            accelItem.title = context.getString(R.string.health_checker__accelerometer_functions);

            accelItem.state = results.getAccelerometerResult().getState();

            switch ( accelItem.state ) {
                case "PASSED":{
                    accelItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    accelItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    accelItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            accelItem.hasChevron = false;
            summaryList.add(accelItem);
        }

        if ( configParser.isTestEnabled(context, "sensor-gyroscope")) {

            // gyroscope
            EvaluationItem gyroItem = new EvaluationItem();
            gyroItem.id= "GYROSCOPE";
            gyroItem.title = context.getString(R.string.health_checker__gyroscope_functions);

            gyroItem.state = results.getGyroscopeResult().getState();

            switch ( gyroItem.state ) {
                case "PASSED":{
                    gyroItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    gyroItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    gyroItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            gyroItem.hasChevron = false;
            summaryList.add(gyroItem);
        }

        if ( configParser.isTestEnabled(context, "network-cellular")) {

            // cell data
            EvaluationItem cellDataItem = new EvaluationItem();
            cellDataItem.id= "DEVICE_CELL_DATA";
            cellDataItem.title = context.getString(R.string.health_checker__cellular_data_functions);

            // The cellular and Wi-Fi rows are the last two appended. When both are enabled, Wi-Fi
            // always ends the list.
            cellDataItem.state = results.getCellDataResult().getState();

            switch ( cellDataItem.state ) {
                case "PASSED":{
                    cellDataItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    cellDataItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    cellDataItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            cellDataItem.hasChevron = false;
            summaryList.add(cellDataItem);
        }

        if ( configParser.isTestEnabled(context, "network-wifi")) {

            // wifi
            EvaluationItem wifiItem = new EvaluationItem();
            wifiItem.id= "DEVICE_WIFI";
            wifiItem.title = context.getString(R.string.health_checker__wifi_functions);

            wifiItem.state = results.getWifiResult().getState();

            switch ( wifiItem.state ) {
                case "PASSED":{
                    wifiItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                }
                case "FAILED": {
                    wifiItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                }
                default: {
                    wifiItem.text = context.getString(R.string.health_checker__unknown);
                }
            }

            wifiItem.hasChevron = false;
            summaryList.add(wifiItem);
        }

        // The list is never empty, because the account row is added unconditionally. With every
        // test disabled and PIN checking off, it holds just that one row.
        return summaryList;
    }

}
