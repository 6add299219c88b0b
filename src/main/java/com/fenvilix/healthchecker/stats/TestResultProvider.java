/*
 * Turns the values recorded in a UsageSummary, together with per-test run flags from
 * TestStateStorage, into TestResult objects whose state is one of the strings STATE_NOT_RUN,
 * PASSED, FAILED or INDETERMINATE, with STATE_PERMISSION_NEEDED also used for the account check.
 * Each getter builds a fresh TestResult on every call and reads the summary, storage and settings
 * at that moment, so nothing is cached between calls. filteredTestResults walks a fixed sequence
 * of these getters and keeps the ones that ran, while getTestResultByType dispatches a single
 * type. The context and summary set by a constructor are the only shared state, and the getters
 * read them without null checks.
 */
package com.fenvilix.healthchecker.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.RootedCheck;

import java.util.ArrayList;
import java.util.List;

public class TestResultProvider {
    /**
     * Upper-case spellings matched against the boolean-like summary strings (touch, Wi-Fi,
     * Bluetooth, cell data) after toUpperCase, so "true", "True" and "TRUE" all match. Whether
     * TRUE means pass or fail depends on the getter: the touch, Wi-Fi and cell data getters map
     * TRUE to FAILED, while the Bluetooth getter maps it to PASSED.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";
    /**
     * Verdict spellings for the button, microphone, camera, flash and audio fields; after
     * upper-casing, "pass" matches PASS, while any other non-empty text such as "skipped" falls
     * through to INDETERMINATE.
     */
    private static final String PASS = "PASS";
    private static final String FAIL = "FAIL";

    /**
     * Source of every recorded verdict; each getter reads it at call time, so changes made to this
     * same object after construction show up in later results.
     */
    private UsageSummary usageSummary;
    /**
     * Used on each call to open TestStateStorage and DiagnosticsSettingsAdapter, to check
     * permissions and to reach system services and settings.
     */
    private Context context;

    /**
     * Uses the UsageSummary of the current diagnostics session.
     * @param context - Application Context
     */
    public TestResultProvider(Context context) {
        this.context = context;
        // The session is asked for its summary only here, so this provider keeps using the object
        // returned now for its whole life.
        usageSummary =  DiagnosticsSession.get(context).getUsageResults();
    }

    /**
     * Uses the UsageSummary that is passed in.
     * @param context - Application Context
     * @param usageSummary - UsageSummary
     */
    public TestResultProvider(Context context, UsageSummary usageSummary) {
        // Lets a caller score a summary other than the current session's; the run flags still come
        // from TestStateStorage for this context.
        this.usageSummary = usageSummary;
        this.context = context;
    }

    /**
     * Returns a List<TestResult> for all test results that have been ran.
     * @return List<TestResult>
     */
    public List<TestResult> testResults() {
        // An empty exclusion list means every test in the filtered sequence is considered; tests
        // that report STATE_NOT_RUN are still dropped.
        return filteredTestResults(new ArrayList<TestResultType>());
    }

    /**
     * Returns a List<TestResult> for all test results that have been ran, and are not present in the list of
     * test types passed in.
     * @return List<TestResult>
     */
    public List<TestResult> filteredTestResults(List<TestResultType> testTypes) {
        // The order of the checks below fixes the order of the returned list, starting with touch
        // and ending with pixels.
        List<TestResult> results = new ArrayList<>();

        // A null exclusion list is treated like an empty one rather than throwing.
        if(testTypes == null) testTypes = new ArrayList<>();

        // Each block calls its getter twice, once to test for STATE_NOT_RUN and once to build the
        // object that is added, so the added TestResult is a new instance reflecting storage and
        // summary at that second read. An excluded type skips both calls because &&
        // short-circuits.
        if (!testTypes.contains(TestResultType.DEVICE_TOUCH) && !getTouchTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getTouchTestResult());
        }
        // The screen getter also reports STATE_NOT_RUN when neither the buddy nor the mirror
        // setting is enabled, so the screen result drops out of this list in that case even if its
        // run flag is set.
        if (!testTypes.contains(TestResultType.DEVICE_SCREEN) && !getScreenTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getScreenTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BUTTON_HOME) && !getHomeButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getHomeButtonResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BUTTON_POWER) && !getPowerButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getPowerButtonResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_MICROPHONE_TEST) && !getMicrophoneTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getMicrophoneTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_CAMERA_FRONT_TEST) && !getCameraFrontTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getCameraFrontTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_CAMERA_BACK_TEST) && !getCameraBackTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getCameraBackTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST) && !getCameraFrontFlashTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getCameraFrontFlashTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST) && !getCameraBackFlashTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getCameraBackFlashTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_AUDIO_SPEAKER_TEST) && !getAudioSpeakerTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getAudioSpeakerTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_AUDIO_EARPIECE_TEST) && !getAudioEarpieceTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getAudioEarpieceTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_AUDIO_HEADPHONE_TEST) && !getAudioHeadphoneTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getAudioHeadphoneTestResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BUTTON_VOLUME_UP) && !getVolumeUpButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getVolumeUpButtonResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BUTTON_VOLUME_DOWN) && !getVolumeDownButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getVolumeDownButtonResult());
        }
        // Battery holding charge, the three motion sensors, Wi-Fi, SIM, Bluetooth and cell data
        // have no run flag; they drop out only when their summary value is null or empty.
        if (!testTypes.contains(TestResultType.DEVICE_BATTERY_HOLDING_CHARGE) && !getBatteryHoldingChargeResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBatteryHoldingChargeResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_ACCELEROMETER) && !getAccelerometerResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getAccelerometerResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_MAGNETOMETER) && !getMagnetometerResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getMagnetometerResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_GYROSCOPE) && !getGyroscopeResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getGyroscopeResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_WIFI) && !getWifiResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getWifiResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_DETECT_SIM) && !getSimDetected().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getSimDetected());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BLUETOOTH) && !getBluetoothResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBluetoothResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_CELL_DATA) && !getCellDataResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getCellDataResult());
        }
        // The battery tests from here on consult run flags in TestStateStorage before looking at
        // the summary.
        if (!testTypes.contains(TestResultType.DEVICE_BATTERY_CHARGING) && !getBatteryChargingResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBatteryChargingResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BATTERY_DRAIN_TEST) && !getBatteryDrainResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBatteryDrainResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BATTERY_HEALTH_STATUS) && !getBatteryHealthResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBatteryHealthResult());
        }
        if (!testTypes.contains(TestResultType.DEVICE_BATTERY_TEMPERATURE) && !getBatteryTempResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getBatteryTempResult());
        }
        // Pixels comes last; the lock screen, account, rooted, IMEI and operator checks are never
        // part of this list and must be fetched through their own getters.
        if (!testTypes.contains(TestResultType.DEVICE_PIXELS) && !getPixelsResult().getState().contentEquals("STATE_NOT_RUN")) {
            results.add(getPixelsResult());
        }
        // The list is a new ArrayList owned by the caller; for example, excluding DEVICE_TOUCH
        // when all twenty-seven checks above report a state other than STATE_NOT_RUN leaves
        // twenty-six entries.
        return results;
    }

    /**
     * Returns a TestResult based on which TestResultType is passed in.
     * @param testType - TestResultType
     * @return TestResult of the test ran, or null for unsupported types
     */
    public TestResult getTestResultByType(TestResultType testType) {
        // A null testType throws NullPointerException, because switching on an enum dereferences
        // it. Unlike filteredTestResults, this returns STATE_NOT_RUN results as they are instead
        // of dropping them.
        switch (testType) {
            case DEVICE_TOUCH:
                return getTouchTestResult();
            case DEVICE_SCREEN:
                return getScreenTestResult();
            case DEVICE_BUTTON_HOME:
                return getHomeButtonResult();
            case DEVICE_BUTTON_POWER:
                return getPowerButtonResult();
            case DEVICE_BUTTON_VOLUME_DOWN:
                return getVolumeDownButtonResult();
            case DEVICE_BUTTON_VOLUME_UP:
                return getVolumeUpButtonResult();
            case DEVICE_ACCELEROMETER:
                return getAccelerometerResult();
            case DEVICE_WIFI:
                return getWifiResult();
            case DEVICE_BLUETOOTH:
                return getBluetoothResult();
            case DEVICE_GYROSCOPE:
                return getGyroscopeResult();
            case DEVICE_MAGNETOMETER:
                return getMagnetometerResult();
            case DEVICE_CELL_DATA:
                return getCellDataResult();
            case DEVICE_PIXELS:
                return getPixelsResult();
            case DEVICE_MICROPHONE_TEST:
                return getMicrophoneTestResult();
            case DEVICE_BATTERY_CHARGING:
                return getBatteryChargingResult();
            case DEVICE_CAMERA_FRONT_TEST:
                return getCameraFrontTestResult();
            case DEVICE_CAMERA_FRONT_FLASH_TEST:
                return getCameraFrontFlashTestResult();
            case DEVICE_CAMERA_BACK_TEST:
                return getCameraBackTestResult();
            case DEVICE_CAMERA_BACK_FLASH_TEST:
                return getCameraBackFlashTestResult();
            case DEVICE_AUDIO_SPEAKER_TEST:
                return getAudioSpeakerTestResult();
            case DEVICE_AUDIO_EARPIECE_TEST:
                return getAudioEarpieceTestResult();
            case DEVICE_AUDIO_HEADPHONE_TEST:
                return getAudioHeadphoneTestResult();
            case DEVICE_BATTERY_DRAIN_TEST:
                return getBatteryDrainResult();
            case DEVICE_DETECT_SIM:
                return getSimDetected();
        }

        // Reached for any type without a case above, including DEVICE_BATTERY_HOLDING_CHARGE,
        // DEVICE_BATTERY_HEALTH_STATUS, DEVICE_BATTERY_TEMPERATURE, DEVICE_OEM_LOCK,
        // DEVICE_GOOGLE_ACCOUNT and DEVICE_ROOTED, even though filteredTestResults reports the
        // first three; callers must handle null.
        return null;
    }

    /**
     * Returns the status of the touch test.
     * @return TestResult
     */
    public TestResult getTouchTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        // The run flag is checked first, so any verdict present in the summary is ignored while
        // storage says the touch test has not run.
        if(!(new TestStateStorage(context)).hasTouchTestRan()) {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        // TextUtils.isEmpty covers both null and "", and after a run either one gives
        // INDETERMINATE rather than STATE_NOT_RUN, so the result still appears in
        // filteredTestResults.
        if(TextUtils.isEmpty(usageSummary.getLcdBroken())) {
            result.setState("INDETERMINATE");
        } else {
            // TRUE maps to FAILED and FALSE to PASSED here, the reverse of the Bluetooth mapping;
            // anything else, such as "unknown", gives INDETERMINATE.
            switch (usageSummary.getLcdBroken().toUpperCase()) {
                case TRUE:
                    result.setState("FAILED");
                    break;
                case FALSE:
                    result.setState("PASSED");
                    break;
                default:
                    result.setState("INDETERMINATE");
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the status of the screen test.
     * @return TestResult
     */
    public TestResult getScreenTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_SCREEN);
        // A new adapter is created on each call, so the buddy and mirror values are the ones it
        // reports at this moment.
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        // Both parts are needed: the screen run flag counts only while buddy or mirror mode is
        // enabled; otherwise the result is STATE_NOT_RUN regardless of the summary.
        if((adapter.isBuddyEnabled() || adapter.isMirrorTestEnabled()) && (new TestStateStorage(context)).hasScreenTestRan()) {
            // isScreenCracked returns a boxed Boolean, so the null check must come first; unboxing
            // null in the next condition would throw NullPointerException.
            if(usageSummary.isScreenCracked() == null) {
                result.setState("INDETERMINATE");
            } else if(usageSummary.isScreenCracked()) {
                result.setState("FAILED");
            } else {
                result.setState("PASSED");
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the home button test.
     * @return TestResult
     */
    public TestResult getHomeButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
        // Same three-way pattern as the other hardware getters: no run flag gives STATE_NOT_RUN,
        // empty or null text gives INDETERMINATE, and the PASS or FAIL text decides the rest.
        if((new TestStateStorage(context)).hasHomeButtonTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getHomeButtonFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                // The text is upper-cased before matching, so "pass" or "Pass" gives PASSED,
                // "fail" gives FAILED, and other text such as "n/a" gives INDETERMINATE.
                switch (usageSummary.getHomeButtonFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the power button test.
     * @return TestResult
     */
    public TestResult getPowerButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
        // Mirrors the home-button getter but uses the power-button run flag and summary field.
        if((new TestStateStorage(context)).hasPowerTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getPowerButtonFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getPowerButtonFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }
        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the microphone test.
     * @return TestResult
     */
    public TestResult getMicrophoneTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        // Uses the same PASS and FAIL mapping as the button getters; an empty microphone verdict
        // after the test ran is INDETERMINATE.
        if((new TestStateStorage(context)).hasMicrophoneTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getMicrophoneFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getMicrophoneFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the front facing camera test.
     * @return TestResult
     */
    public TestResult getCameraFrontTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_TEST);
        // The front and back cameras have separate run flags and summary fields, so one can be
        // reported while the other is STATE_NOT_RUN.
        if((new TestStateStorage(context)).hasCameraFrontTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getCameraFrontFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getCameraFrontFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the back facing camera test.
     * @return TestResult
     */
    public TestResult getCameraBackTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CAMERA_BACK_TEST);
        // Same mapping as the front camera, driven only by the back camera's own flag and field.
        if((new TestStateStorage(context)).hasCameraBackTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getCameraBackFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getCameraBackFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;

    }

    /**
     * Returns the status of the speaker audio test.
     * @return TestResult
     */
    public TestResult getAudioSpeakerTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_AUDIO_SPEAKER_TEST);
        // Speaker, earpiece and headphone each have their own flag and field, so each audio output
        // is scored independently.
        if((new TestStateStorage(context)).hasAudioSpeakerTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getAudioSpeakerFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getAudioSpeakerFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the front facing camera flash test.
     * @return TestResult
     */
    public TestResult getCameraFrontFlashTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST);
        // The flash run flags are separate from the camera run flags, so a flash result can be
        // reported while the matching camera test is STATE_NOT_RUN.
        if((new TestStateStorage(context)).hasCameraFrontFlashTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getCameraFrontFlashFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getCameraFrontFlashFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the back facing camera flash test.
     * @return TestResult
     */
    public TestResult getCameraBackFlashTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST);
        // Same mapping as the front flash, using the back-flash flag and field.
        if((new TestStateStorage(context)).hasCameraBackFlashTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getCameraBackFlashFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getCameraBackFlashFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the earpiece audio test.
     * @return TestResult
     */
    public TestResult getAudioEarpieceTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_AUDIO_EARPIECE_TEST);
        // Scored like the speaker test, using the earpiece flag and field.
        if((new TestStateStorage(context)).hasAudioEarpieceTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getAudioEarpieceFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getAudioEarpieceFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the headphone audio test.
     * @return TestResult
     */
    public TestResult getAudioHeadphoneTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_AUDIO_HEADPHONE_TEST);
        // Scored like the speaker test, using the headphone flag and field.
        if((new TestStateStorage(context)).hasAudioHeadphoneTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getAudioHeadphoneFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getAudioHeadphoneFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }

        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the volume up button test.
     * @return TestResult
     */
    public TestResult getVolumeUpButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
        // Same pattern as the other buttons, using the volume-up run flag and summary field.
        if((new TestStateStorage(context)).hasVolumeUpTestRan()) {

            if(TextUtils.isEmpty(usageSummary.getVolumeUpButtonFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getVolumeUpButtonFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }
        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of the volume down button test.
     * @return TestResult
     */
    public TestResult getVolumeDownButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
        // Same pattern as the other buttons, using the volume-down run flag and summary field.
        if((new TestStateStorage(context)).hasVolumeDownTestRan()) {
            if(TextUtils.isEmpty(usageSummary.getVolumeDownButtonFunctional())) {
                result.setState("INDETERMINATE");
            } else {
                switch (usageSummary.getVolumeDownButtonFunctional().toUpperCase()) {
                    case PASS:
                        result.setState("PASSED");
                        break;
                    case FAIL:
                        result.setState("FAILED");
                        break;
                    default:
                        result.setState("INDETERMINATE");
                        break;
                }
            }
        } else {
            result.setState("STATE_NOT_RUN");
            return result;
        }
        return result;
    }

    /**
     * Returns the status of if a sim card is detected.
     * @return TestResult
     */
    public TestResult getSimDetected() {
        TestResult result = new TestResult(TestResultType.DEVICE_DETECT_SIM);
        // SIM detection has no run flag, so a null summary value is the only way it reports
        // STATE_NOT_RUN; true passes and false fails.
        if(usageSummary.getSimDetected() == null)
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.getSimDetected())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getWifiResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
        // Wi-Fi has no run flag either, so empty or null text is STATE_NOT_RUN rather than
        // INDETERMINATE; TRUE fails, FALSE passes and other text is INDETERMINATE.
        if(TextUtils.isEmpty(usageSummary.getWifiBroken())) {
            result.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getWifiBroken().toUpperCase()) {
                case TRUE:
                    result.setState("FAILED");
                    break;
                case FALSE:
                    result.setState("PASSED");
                    break;
                default:
                    result.setState("INDETERMINATE");
                    break;
            }
        }
        return result;
    }

    public TestResult getBluetoothResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BLUETOOTH);
        // This is the opposite polarity to Wi-Fi and cell data: TRUE passes and FALSE fails here,
        // so copying a neighbouring getter would flip the verdict.
        if(TextUtils.isEmpty(usageSummary.getBluetoothWorking())) {
            result.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getBluetoothWorking().toUpperCase()) {
                case TRUE:
                    result.setState("PASSED");
                    break;
                case FALSE:
                    result.setState("FAILED");
                    break;
                default:
                    result.setState("INDETERMINATE");
                    break;
            }
        }
        return result;
    }

    public TestResult getCellDataResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);
        // Same handling as Wi-Fi: empty or null is STATE_NOT_RUN, TRUE fails and FALSE passes.
        if(TextUtils.isEmpty(usageSummary.getCellDataBroken())) {
            result.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getCellDataBroken().toUpperCase()) {
                case TRUE:
                    result.setState("FAILED");
                    break;
                case FALSE:
                    result.setState("PASSED");
                    break;
                default:
                    result.setState("INDETERMINATE");
                    break;
            }
        }
        return result;
    }

    public TestResult getBatteryHoldingChargeResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_HOLDING_CHARGE);
        // The boxed Boolean is checked for null before it is unboxed; null means not run, so this
        // test stays out of filteredTestResults until a value is recorded.
        if(usageSummary.getBatteryHoldingCharge() == null)
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.getBatteryHoldingCharge())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getMagnetometerResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
        // Same null-first handling as holding charge: null is not run, true passes, false fails.
        if(usageSummary.getMagnetometerFunctional() == null)
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.getMagnetometerFunctional())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getGyroscopeResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_GYROSCOPE);
        // Same null-first handling as the other sensors; there is no run flag to consult.
        if(usageSummary.getGyroscopeFunctional() == null)
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.getGyroscopeFunctional())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getAccelerometerResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
        // Same null-first handling as the other sensors: null is not run, true passes, false
        // fails.
        if(usageSummary.getAccelerometeFunctional() == null)
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.getAccelerometeFunctional())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getBatteryChargingResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
        // Unlike the sensor getters, the run flag decides STATE_NOT_RUN, and a null value after a
        // run is INDETERMINATE; a true value fails and false passes.
        if(!(new TestStateStorage(context)).hasBatteryChargingTestRan()) {
            result.setState("STATE_NOT_RUN");

        } else if(usageSummary.getBatteryChargeBroken() == null) {
            result.setState("INDETERMINATE");

        } else if(usageSummary.getBatteryChargeBroken()) {
            result.setState("FAILED");

        } else {
            result.setState("PASSED");
        }
        return result;
    }

    public TestResult getBatteryDrainResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_DRAIN_TEST);
        // The run flag is consulted first, so drain values in the summary are ignored until
        // storage marks the drain test as run.
        if(!(new TestStateStorage(context)).hasBatteryDrainTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            if(usageSummary.getBatteryDrainNormal() == null) {
                result.setState("INDETERMINATE");
                
            } else if(usageSummary.getBatteryDrainNormal()) {
                result.setState("PASSED");
                // Detailed drain values are attached only when a verdict exists; INDETERMINATE and
                // STATE_NOT_RUN results carry no values.
                result.setValues(usageSummary.getBatteryDrainTestResults());
                
            } else {
                result.setState("FAILED");
                result.setValues(usageSummary.getBatteryDrainTestResults());
            }
        }
        return result;
    }

    public TestResult getPixelsResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_PIXELS);
        // PASSED is the default and the branches below only overwrite it, so a run with a false
        // dead-pixel value keeps PASSED without a branch of its own.
        result.setState("PASSED");
        
        if(!(new TestStateStorage(context)).hasDeadPixelTestRan()) {
            result.setState("STATE_NOT_RUN");

        } else if(usageSummary.getDeadPixelsFound() == null) {
            result.setState("INDETERMINATE");

        } else {
            // Only true changes the state; for example, false leaves the default PASSED set above.
            if(usageSummary.getDeadPixelsFound())
                result.setState("FAILED");
        }
        return result;
    }

    public TestResult getBatteryHealthResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_HEALTH_STATUS);
        
        // Run flag first, then a null-checked boxed Boolean: null after a run is INDETERMINATE,
        // true passes, false fails.
        if(!(new TestStateStorage(context)).hasBatteryHealthTestRan())
            result.setState("STATE_NOT_RUN");
        else if(usageSummary.isBatteryHealthGood() == null)
            result.setState("INDETERMINATE");
        else if(usageSummary.isBatteryHealthGood())
            result.setState("PASSED");
        else
            result.setState("FAILED");

        return result;
    }

    public TestResult getBatteryTempResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_TEMPERATURE);
        // Same order as the health check: the run flag gates STATE_NOT_RUN, then null is
        // INDETERMINATE, true passes and false fails.
        if(!(new TestStateStorage(context)).hasBatteryTempTestRan()) {
            result.setState("STATE_NOT_RUN");

        } else if(usageSummary.isTemperatureNormal() == null) {
            result.setState("INDETERMINATE");

        } else if(usageSummary.isTemperatureNormal()) {
            result.setState("PASSED");
        } else {
            result.setState("FAILED");
        }
        return result;
    }

    public TestResult getLockScreenDisabledResult() {
        // Reachable only through this getter, not through filteredTestResults or
        // getTestResultByType. It has no run flag: null is not run, a true secured value fails and
        // false passes.
        TestResult result = new TestResult(TestResultType.DEVICE_OEM_LOCK);
        
        if(usageSummary.getLockScreenSecured() == null) {
            result.setState("STATE_NOT_RUN");

        } else if(usageSummary.getLockScreenSecured()) {
            result.setState("FAILED");
        } else {
            result.setState("PASSED");
        }
        return result;
    }

    public TestResult getGoogleSignedOutResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_GOOGLE_ACCOUNT);
        // STATE_PERMISSION_NEEDED is reported only when the accounts permission is missing and
        // nothing was recorded; a recorded value is still scored without the permission.
        if(!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS) && usageSummary.getGoogleAccountSignedOut() == null ) {
            result.setState("STATE_PERMISSION_NEEDED");
            return result;
        }

        if(usageSummary.getGoogleAccountSignedOut() == null) {
            result.setState("STATE_NOT_RUN");

        } else if(usageSummary.getGoogleAccountSignedOut()) {
            // On API 26 and later a signed-out value passes only once the adapter reports the Oreo
            // account check complete; for example, signed out on API 28 with the check incomplete
            // gives FAILED, while below API 26 signed out passes directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(new DiagnosticsSettingsAdapter(context)).oreoAccountCheckComplete())
                result.setState("FAILED");
            else
                result.setState("PASSED");

        } else {
            // A recorded false fails on every API level.
            result.setState("FAILED");
        }
        return result;
    }

    /**
     * Lint's missing-permission warning is suppressed because the phone permission is checked
     * through PermissionHelper before the TelephonyManager call, a check lint cannot trace.
     */
    @SuppressLint("MissingPermission")
    public String getImeiResult() {
        if (!PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            // Returns a plain state string rather than a TestResult, so callers compare the string
            // to tell a missing permission from an identifier.
            return "STATE_PERMISSION_NEEDED";
        }

        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // The manager is looked up on each call; if it is null, an empty string is returned
        // instead of throwing.
        return manager != null ? manager.getDeviceId() : "";
    }

    /*
     * Uses the carrier name stored in the usage summary. Without it, reports that the phone permission is
     * needed when it is missing, otherwise UNKNOWN.
     */
    public String getOperatorNameResult() {
        if(!TextUtils.isEmpty(usageSummary.getCarrier())) {
            return usageSummary.getCarrier();
        } else if(!PermissionHelper.hasPermission(context, UserPermission.PHONE) && TextUtils.isEmpty(usageSummary.getCarrier())) {
            return "STATE_PERMISSION_NEEDED";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Returns the marketing name of the device.
     *
     * @return device marketing name
     */
    public String getDeviceName() {
        // Read from the framework settings on each call, not from the usage summary.
        return Hub.getSettings(context).getMarketingName();
    }

    public TestResult getRootedCheckResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_ROOTED);
        // Evaluated live on every call, independent of the summary and the run flags, so this
        // result is never STATE_NOT_RUN or INDETERMINATE.
        if (new RootedCheck().isDeviceRooted()) {
            result.setState("FAILED");
        } else {
            result.setState("PASSED");
        }

        return result;
    }
}
