/*
 * Builds the ordered list of rows for a device trade summary, one EvaluationItem per check, each
 * with an id, title, pass/fail state, optional display text and a chevron flag. Which rows appear
 * depends on the test configuration read through TestConfigParser and on flags from
 * DiagnosticsSettingsAdapter. Row states come from three sources: the session's stored trade info,
 * the session's usage summary, or individual results from TestResultProvider. Stored trade
 * questions whose metrics match certain keywords replace the default titles of four rows. Rows for
 * answered condition questions are added last, and only when the trade info records a completed
 * questionnaire.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so every call starts from the session, settings and stored questions again, and
 * two calls never share any row objects.
 */
public class TradeTestSummary {

    /**
     * The returned order is exactly the order of the blocks below. Most rows are added only when
     * their test key is enabled. DEVICE_ACCOUNT is always added. PIN_LOCK and DEVICE_POWERS_UP
     * also depend on settings flags, and the question rows need a completed questionnaire.
     */
    public ArrayList<EvaluationItem> getTestSummaryList(Context context){
        // This one variable is reused by every block, but each block assigns a fresh
        // EvaluationItem before filling it, so rows already added to the list are never changed by
        // later blocks.
        EvaluationItem item;

        // The lock state refresh runs before the trade info and usage results are read, so those
        // reads come after any update it makes. Without PHONE permission the refresh is skipped
        // and the session's existing state is used.
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DiagnosticsSession.get(context).refreshDeviceLockState();
        }

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        // Either the current or the stored trade info is returned, and the result may be null.
        // Every use below checks for null first and falls back to the usage summary.
        DeviceTradeInfo deviceTradeInfo = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        TestConfigParser parser = new TestConfigParser();
        TestResultProvider resultProvider = new TestResultProvider(context);

        // Question summaries that replace the default titles of the matching items
        List<Question> questionList = TradeManager.getInstance(context).getStoredQuestions();
        // Maps a row id to the summary taken from a stored question's notes. Because put
        // overwrites, the last matching question for a key wins. The checks are tried in order, so
        // a question whose metrics match both POWERBUTTON and TOUCH only fills DEVICE_BUTTON_ALL.
        Map<String, String> previousAnswerMap = new HashMap<>();
        for (Question question : questionList){
            // Questions without metrics cannot be matched to a row and are skipped rather than
            // dereferenced.
            if (question.getMetrics() == null) {
                continue;
            }
            if (question.getMetrics().contains("POWERBUTTON")){
                previousAnswerMap.put("DEVICE_BUTTON_ALL", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("TOUCH")){
                previousAnswerMap.put("DEVICE_TOUCH", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("SCREENCRACKED")){
                previousAnswerMap.put("DEVICE_GLASS", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("BATTERYHOLDSCHARGE")){
                previousAnswerMap.put("DEVICE_POWERS_UP", getQuestionSummary(question.getNotes()));
            }
        }

        // Rows are appended in display order, and no sorting happens afterwards.
        ArrayList<EvaluationItem> resultList = new ArrayList<>();

        // The touch row takes its value from the trade info's lcdBroken when that is present,
        // otherwise from the usage summary. The match is exact and case sensitive, so "TRUE" gives
        // FAILED, "FALSE" gives PASSED, and anything else, including "true", gives INDETERMINATE.
        if (parser.isTestEnabled(context, "display-touch")) {
            item = new EvaluationItem();
            item.id = "DEVICE_TOUCH";
            // A stored summary is empty when its notes have no text after '|'. In that case, and
            // when no question matched this id, the title falls back to the default string
            // resource.
            item.title = previousAnswerMap.get(item.id) != null && !TextUtils.isEmpty(previousAnswerMap.get(item.id))
                    ? previousAnswerMap.get(item.id)
                    : context.getString(R.string.health_checker__touch_screen_question);
            item.hasChevron = true;
            String value;
            if (deviceTradeInfo != null && deviceTradeInfo.lcdBroken != null) {
                value = deviceTradeInfo.lcdBroken;
            } else {
                if (usageSummary.getLcdBroken() != null) {
                    value = usageSummary.getLcdBroken();
                } else {
                    value = "";
                }
            }
            // value is never null at this point, because the last fallback is the empty string.
            // This matters because a switch on a null String throws, whereas "" simply reaches the
            // default branch.
            switch (value) {
                case "TRUE":
                    item.state = "FAILED";
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "FALSE":
                    item.state = "PASSED";
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.state = "INDETERMINATE";
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            resultList.add(item);
        }

        // The glass row is shown when its test is enabled or when the buddy setting is on. Trade
        // info's screenCracked is used exactly as stored, while the usage summary's value is
        // converted with toString and uppercased. For example, a true flag becomes "TRUE", which
        // maps to FAILED with the cracked text.
        if(parser.isTestEnabled(context, "display-crack") || settingsAdapter.isBuddyEnabled()) {
            item = new EvaluationItem();
            item.id = "DEVICE_GLASS";
            item.title = previousAnswerMap.get(item.id) != null && !TextUtils.isEmpty(previousAnswerMap.get(item.id))
                    ? previousAnswerMap.get(item.id)
                    : context.getString(R.string.health_checker__screen_not_cracked_chipped);

            item.hasChevron = true;
            String value;
            if (deviceTradeInfo != null && deviceTradeInfo.screenCracked != null) {
                value = deviceTradeInfo.screenCracked;
            } else {
                if (usageSummary.isScreenCracked() != null) {
                    value = usageSummary.isScreenCracked().toString().toUpperCase();
                } else {
                    value = "";
                }
            }
            switch (value) {
                case "TRUE":
                    item.text = context.getString(R.string.health_checker__cracked);
                    item.state = "FAILED";
                    break;
                case "FALSE":
                    item.text = context.getString(R.string.health_checker__no_cracks);
                    item.state = "PASSED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    item.state = "INDETERMINATE";
                    break;
            }
            // Only the glass row sets overridesShown explicitly, and it sets it to false.
            item.overridesShown = false;
            resultList.add(item);
        }

        // One combined row stands for all four button tests. It appears if any one of them is
        // enabled, and its state comes from ButtonTestEvaluator instead of being derived here.
        if(parser.isTestEnabled(context, "button-volume-down") ||
                parser.isTestEnabled(context, "button-home") ||
                parser.isTestEnabled(context, "button-power") ||
                parser.isTestEnabled(context, "button-volume-up")) {

            item = new EvaluationItem();
            item.id = "DEVICE_BUTTON_ALL";
            item.title = previousAnswerMap.get(item.id) != null && !TextUtils.isEmpty(previousAnswerMap.get(item.id))
                    ? previousAnswerMap.get(item.id)
                    : context.getString(R.string.health_checker__functioning_keys_question);
            item.hasChevron = true;
            // The evaluator's state feeds the switch below, which maps PASSED and FAILED to their
            // texts and sends every other value to the unknown text.
            item.state = new ButtonTestEvaluator().evaluateButtonResults(context);
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            resultList.add(item);
        }

        // The battery-hold state is chosen by precedence. A true override gives PASSED. Otherwise
        // a true holding flag gives PASSED, a null holding flag gives INDETERMINATE, and a false
        // one gives FAILED. For example, override false with holding null gives INDETERMINATE, and
        // override null with holding false gives FAILED. This row sets no text.
        if(parser.isTestEnabled(context, "battery-charge-hold")) {
            item = new EvaluationItem();
            item.id = "DEVICE_POWERS_UP";
            item.title = previousAnswerMap.get(item.id) != null && !TextUtils.isEmpty(previousAnswerMap.get(item.id))
                    ? previousAnswerMap.get(item.id)
                    : context.getString(R.string.health_checker__powers_and_holds_charge_question);

            item.hasChevron = true;
            if (usageSummary.getBatteryHoldingCharge_Override() != null && usageSummary.getBatteryHoldingCharge_Override()) {
                item.state = "PASSED";
            } else if (usageSummary.getBatteryHoldingCharge() != null && usageSummary.getBatteryHoldingCharge()) {
                item.state = "PASSED";
            } else if (usageSummary.getBatteryHoldingCharge() == null) {
                item.state = "INDETERMINATE";
            } else {
                item.state = "FAILED";
            }

            // The row is built and given a state regardless, but it is added only when both the
            // percentage cutoff and the uptime cutoff settings are enabled. If either is off, the
            // row is dropped.
            if (settingsAdapter.getBatteryPercentageCutoffEnabled() && settingsAdapter.getBatteryUptimeCutoffEnabled()){
                resultList.add(item);
            }
        }

        // This block and the audio, camera and flash blocks that follow share one pattern: the
        // state is copied from a single TestResultProvider result, then PASSED maps to the working
        // text, FAILED to the fail text, and any other state, such as not run, to the unknown
        // text.
        if(parser.isTestEnabled(context, "display-pixel")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getPixelsResult();
            item.id = "DEVICE_PIXEL";
            item.title = context.getString(R.string.health_checker__display_functions_properly);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the speaker result.
        if(parser.isTestEnabled(context, "audio-speaker")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getAudioSpeakerTestResult();
            item.id = "AUDIO_SPEAKER";
            item.title = context.getString(R.string.health_checker__loudspeaker_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the microphone result.
        if(parser.isTestEnabled(context, "audio-microphone")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getMicrophoneTestResult();
            item.id = "MICROPHONE";
            item.title = context.getString(R.string.health_checker__microphone_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the earpiece result.
        if(parser.isTestEnabled(context, "audio-earpiece")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getAudioEarpieceTestResult();
            item.id = "AUDIO_EARPIECE";
            item.title = context.getString(R.string.health_checker__earpiece_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the headphone result.
        if(parser.isTestEnabled(context, "audio-headphone")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getAudioHeadphoneTestResult();
            item.id = "AUDIO_HEADPHONE";
            item.title = context.getString(R.string.health_checker__headphone_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the front camera result.
        if(parser.isTestEnabled(context, "camera-front")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getCameraFrontTestResult();
            item.id = "CAMERA_FRONT";
            item.title = context.getString(R.string.health_checker__front_camera_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the rear camera result.
        if(parser.isTestEnabled(context, "camera-back")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getCameraBackTestResult();
            item.id = "CAMERA_BACK";
            item.title = context.getString(R.string.health_checker__rear_camera_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Same pattern, using the rear flash result.
        if (parser.isTestEnabled(context, "camera-back-flash")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getCameraBackFlashTestResult();
            item.id = "CAMERA_BACK_FLASH";
            item.title = context.getString(R.string.health_checker__rear_flash_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // The Bluetooth and SIM rows use the same state and text mapping but set hasChevron to
        // false, unlike the rows above.
        if(parser.isTestEnabled(context, "detect-bluetooth")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getBluetoothResult();
            item.id = "DETECT_BLUETOOTH";
            item.title = context.getString(R.string.health_checker__bluetooth_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // The SIM row's state comes from getSimDetected and follows the same three-way text
        // mapping.
        if(parser.isTestEnabled(context, "detect-sim")){
            item = new EvaluationItem();

            TestResult testResult = resultProvider.getSimDetected();
            item.id = "DETECT_SIM";
            item.title = context.getString(R.string.health_checker__sim_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // Only the state is set here, so the row's text keeps whatever default EvaluationItem
        // gives it.
        if(parser.isTestEnabled(context, "battery-charge")){
            item = new EvaluationItem();
            TestResult testResult = resultProvider.getBatteryChargingResult();
            item.id = "DEVICE_BATTERY_CHARGING";
            item.title = context.getString(R.string.health_checker__device_charge_functions);
            item.state = testResult.getState();
            item.hasChevron = true;
            resultList.add(item);
        }

        // Two results are merged into one row. If both are STATE_NOT_RUN the row is STATE_NOT_RUN,
        // and if both are PASSED it is PASSED. Any mix gives FAILED: for example, health PASSED
        // with temperature STATE_NOT_RUN gives FAILED. No text is set.
        if(parser.isTestEnabled(context, "battery-health")){
            item = new EvaluationItem();
            item.id = "DEVICE_BATTERY_HEALTH";
            item.title = context.getString(R.string.health_checker__battery_status_result);
            TestResult resultHealth = resultProvider.getBatteryHealthResult();
            TestResult resultTemp = resultProvider.getBatteryTempResult();
            if (resultHealth.getState().equals("STATE_NOT_RUN") && resultTemp.getState().equals("STATE_NOT_RUN")) {
                item.state =  "STATE_NOT_RUN";
            } else if (resultHealth.getState().equals("PASSED") && resultTemp.getState().equals("PASSED")) {
                item.state = "PASSED";
            } else {
                item.state = "FAILED";
            }
            item.hasChevron = true;
            resultList.add(item);
        }

        // Like the charging row, the drain row copies the provider's state and sets no text.
        if(parser.isTestEnabled(context, "battery-drain")){
            item = new EvaluationItem();
            TestResult testResult = resultProvider.getBatteryDrainResult();
            item.id = "DEVICE_BATTERY_DRAIN";
            item.title = context.getString(R.string.health_checker__battery_drain_result_title);
            item.state = testResult.getState();
            item.hasChevron = true;
            resultList.add(item);
        }


        // The PIN row's state is read every time, but the row is added only when the PIN check
        // setting is enabled. It has no text and no chevron.
        item = new EvaluationItem();
        item.id = "PIN_LOCK";
        item.title = context.getString(R.string.health_checker__passcode_disabled);
        item.state = resultProvider.getLockScreenDisabledResult().getState();
        item.hasChevron = false;
        if(settingsAdapter.isPinCheckEnabled()){
            resultList.add(item);
        }

        // The account row has no test-config gate, so it is always present.
        // STATE_PERMISSION_NEEDED gets a fixed literal text instead of a string resource, and
        // every other unmatched state shows the unknown text.
        item = new EvaluationItem();
        item.id = "DEVICE_ACCOUNT";
        item.title = context.getString(R.string.health_checker__google);
        item.state = resultProvider.getGoogleSignedOutResult().getState();
        switch (item.state) {
            case "PASSED":
                item.text = context.getString(R.string.health_checker__signed_out);
                break;
            case "FAILED":
                item.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            case "STATE_PERMISSION_NEEDED":
                item.text = "Permission needed";
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }
        item.hasChevron = false;
        resultList.add(item);

        // The three sensor rows use the shared three-way text mapping with no chevron, each
        // reading its own provider result.
        if (parser.isTestEnabled(context, "sensor-magnetometer")) {
            item = new EvaluationItem();
            item.id = "MAGNETOMETER";
            item.title = context.getString(R.string.health_checker__magnetometer_functions);
            item.state = resultProvider.getMagnetometerResult().getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // Same pattern, using the accelerometer result.
        if (parser.isTestEnabled(context, "sensor-accelerometer")) {
            item = new EvaluationItem();
            item.id = "ACCELEROMETER";
            item.title = context.getString(R.string.health_checker__accelerometer_functions);
            item.state = resultProvider.getAccelerometerResult().getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // Same pattern, using the gyroscope result.
        if (parser.isTestEnabled(context, "sensor-gyroscope")) {
            item = new EvaluationItem();
            item.id = "GYROSCOPE";
            item.title = context.getString(R.string.health_checker__gyroscope_functions);
            item.state = resultProvider.getGyroscopeResult().getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // The Wi-Fi and cellular rows reuse their config keys as row ids, so these ids are
        // lowercase and hyphenated, unlike the uppercase ids used by the other rows.
        if(parser.isTestEnabled(context, "network-wifi")) {
            item = new EvaluationItem();
            item.id = "network-wifi";
            item.title = context.getString(R.string.health_checker__wifi_functions);
            item.state = resultProvider.getWifiResult().getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // Same pattern as the Wi-Fi row, using the cellular data result.
        if(parser.isTestEnabled(context, "network-cellular")) {
            item = new EvaluationItem();
            item.id = "network-cellular";
            item.title = context.getString(R.string.health_checker__cellular_data_functions);
            item.state = resultProvider.getCellDataResult().getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = false;
            resultList.add(item);
        }

        // Question rows come after all test rows. They appear only when trade info exists and its
        // completedQuestionnaire is non-null, and one row is added for each question that
        // ConditionQuestionUtils offers for display.
        if (deviceTradeInfo != null && deviceTradeInfo.completedQuestionnaire != null) {
            List<Question> questions = new ConditionQuestionUtils(context).getQuestionsForDisplay();
            for (Question question : questions) {
                item = createQuestionItem(question);
                resultList.add(item);
            }
        }

        return resultList;
    }

    /**
     * Builds a condition row from a question: the label becomes the title and the notes text after
     * '|' becomes the summary. The row is flagged isCondition and shows a chevron. With no
     * selected answer it stays INDETERMINATE.
     */
    private EvaluationItem createQuestionItem(Question question){
        EvaluationItem item = new EvaluationItem();
        item.id = question.getQuestionId();
        item.title = question.getLabel();
        item.summary = getQuestionSummary(question.getNotes());
        item.hasChevron = true;
        item.isCondition = true;
        item.state = "INDETERMINATE";
        if (question.getSelectedAnswer() != null) {
            // The selected answer's positivity is mapped through one of the getState overloads
            // below to give PASSED or FAILED.
            item.state = getState(question.getSelectedAnswer().isPositiveAnswer());
        }
        return item;
    }

    /**
     * Returns the trimmed text after the first '|' and "" in every other case. For example,
     * "a|b|c" gives "b|c" and "x|  Fine " gives "Fine". Null, an empty string, text with no pipe
     * such as "abc", and text ending with the pipe such as "abc|" all give "". "a| " gives ""
     * after trimming.
     */
    public String getQuestionSummary(String notes){
        if (TextUtils.isEmpty(notes)) return "";

        int pipeIndex = notes.indexOf("|");
        // A pipe in the last position would leave nothing to take, so it returns "" here before
        // substring is reached.
        if (pipeIndex<0 || pipeIndex >= notes.length()-1) return "";

        return notes.substring(pipeIndex+1).trim();
    }

    /**
     * Case-sensitive mapping from answer words to row states. FAIL, FALSE and NOT_WORKING give
     * FAILED, WORKING, TRUE and PASS give PASSED, and any other word gives INDETERMINATE. A null
     * answer would throw in the switch.
     */
    private String getState(String answer) {
        switch (answer) {
            case "FAIL":
            case "FALSE":
            case "NOT_WORKING":
                return "FAILED";
            case "WORKING":
            case "TRUE":
            case "PASS":
                return "PASSED";
            default:
                return "INDETERMINATE";
        }
    }

    /**
     * Turns the flag into "TRUE" or "FALSE" and reuses the String mapping. This means true always
     * gives PASSED and false always gives FAILED, and this overload never returns INDETERMINATE.
     */
    private String getState(boolean answer) {
        return getState(String.valueOf(answer).toUpperCase());
    }
}
