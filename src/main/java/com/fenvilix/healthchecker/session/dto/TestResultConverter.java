/*
 * Maps one TestResult onto a new UsageSummary, setting only the fields tied to its TestResultType.
 * The field is chosen by a switch on the type and then by comparing the state text with "PASSED"
 * and "FAILED". Three value styles are written: the PASS/FAIL constants, the TRUE/FALSE/UNKNOWN
 * constants, and Java booleans. Several fields are phrased as faults (broken, cracked, dead pixels
 * found), so their value is the inverse of the test outcome. The state string is read without a
 * null check, so each result handled by a mapped case needs a non-null state.
 */
package com.fenvilix.healthchecker.session.dto;

import com.fenvilix.healthchecker.upload.dto.UsageSummary;

public class TestResultConverter {

    /**
     * Written only for cell data, Bluetooth and Wi-Fi, when the upper-cased state is neither
     * PASSED nor FAILED.
     */
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * The PASS/FAIL strings go to the button, microphone, speaker, earpiece, headphone and camera
     * fields, where PASSED maps to PASS.
     */
    private static final String PASS = "PASS";
    private static final String FAIL = "FAIL";

    /**
     * The TRUE/FALSE strings go to the LCD, cell data, Wi-Fi and Bluetooth fields. Which one a
     * PASSED test writes depends on whether the field names a fault.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";

    /**
     * Takes a {@link TestResult} and fills in the matching
     * {@link UsageSummary} fields.
     *
     * If the {@link TestResultType} provided has no
     * matching summary field, an empty
     * {@link UsageSummary} is returned.
     *
     * @param testResult that was completed
     *
     * @return the partially populated {@link UsageSummary}
     *       if <code>testResult</code>
     *       and its {@link TestResultType} are not null; null
     *       otherwise
     */
    public static UsageSummary convertToUsageSummary(TestResult testResult) {
        if (testResult == null || testResult.getTestResultType() == null) {
            return null;
        }

        // A new summary is built on every call. Only the current case's fields are set here, and
        // every other field keeps whatever UsageSummary's constructor gives it.
        UsageSummary sessionSummary = new UsageSummary();

        switch (testResult.getTestResultType()) {
            // In these if/else-if cases the comparison ignores case, so "passed" and "Passed" both
            // count. Any other state, such as the default "STATE_NOT_RUN", sets nothing.
            case DEVICE_BUTTON_POWER:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setPowerButtonFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setPowerButtonFunctional(FAIL);
                }
                break;
            case DEVICE_BUTTON_VOLUME_DOWN:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setVolumeDownButtonFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setVolumeDownButtonFunctional(FAIL);
                }
                break;
            case DEVICE_BUTTON_VOLUME_UP:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setVolumeUpButtonFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setVolumeUpButtonFunctional(FAIL);
                }
                break;
            case DEVICE_BUTTON_HOME:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setHomeButtonFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setHomeButtonFunctional(FAIL);
                }
                break;
            case DEVICE_MICROPHONE_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setMicrophoneFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setMicrophoneFunctional(FAIL);
                }
                break;
            // The three audio outputs follow the same PASS/FAIL pattern as the buttons, each with
            // its own field.
            case DEVICE_AUDIO_SPEAKER_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setAudioSpeakerFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setAudioSpeakerFunctional(FAIL);
                }
                break;
            case DEVICE_AUDIO_EARPIECE_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setAudioEarpieceFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setAudioEarpieceFunctional(FAIL);
                }
                break;
            case DEVICE_AUDIO_HEADPHONE_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setAudioHeadphoneFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setAudioHeadphoneFunctional(FAIL);
                }
                break;
            // The camera and flash cases follow the same pattern. Front flash still maps here even
            // though its enum entry has no label resource.
            case DEVICE_CAMERA_FRONT_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setCameraFrontFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setCameraFrontFunctional(FAIL);
                }
                break;
            case DEVICE_CAMERA_BACK_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setCameraBackFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setCameraBackFunctional(FAIL);
                }
                break;
            case DEVICE_CAMERA_FRONT_FLASH_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setCameraFrontFlashFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setCameraFrontFlashFunctional(FAIL);
                }
                break;
            case DEVICE_CAMERA_BACK_FLASH_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setCameraBackFlashFunctional(PASS);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setCameraBackFlashFunctional(FAIL);
                }
                break;
            // Inverted: a passing touch test means the LCD is not broken, so PASSED writes FALSE
            // and FAILED writes TRUE.
            case DEVICE_TOUCH:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setLcdBroken(FALSE);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setLcdBroken(TRUE);
                }
                break;
            // Crack status is phrased as a fault, so PASSED sets false and FAILED sets true. Dead
            // pixels further down work the same way.
            case DEVICE_SCREEN:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setScreenCracked(false);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setScreenCracked(true);
                }
                break;
            // The sensor fields are positive, so PASSED sets true and FAILED sets false. The
            // gyroscope and magnetometer cases below behave the same way.
            case DEVICE_ACCELEROMETER:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setAccelerometeFunctional(true);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setAccelerometeFunctional(false);
                }
                break;
            case DEVICE_GYROSCOPE:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setGyroscopeFunctional(true);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setGyroscopeFunctional(false);
                }
                break;
            case DEVICE_MAGNETOMETER:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setMagnetometerFunctional(true);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setMagnetometerFunctional(false);
                }
                break;
            // Unlike the cases above, this switch matches exact text: "passed" in lower case sets
            // nothing. INDETERMINATE is grouped with PASSED, so a battery whose charge hold could
            // not be decided is reported as holding charge.
            case DEVICE_BATTERY_HOLDING_CHARGE:
                switch (testResult.getState()) {
                    case "PASSED":
                    case "INDETERMINATE":
                        sessionSummary.setBatteryHoldingCharge(true);
                        break;
                    case "FAILED":
                        sessionSummary.setBatteryHoldingCharge(false);
                        break;
                }
                break;
            // Also an exact-text match, but without INDETERMINATE. Only "PASSED" or "FAILED" set
            // the broken flag, and they set it inverted: PASSED gives false.
            case DEVICE_BATTERY_CHARGING:
                switch (testResult.getState()) {
                    case "PASSED":
                        sessionSummary.setBatteryChargeBroken(false);
                        break;
                    case "FAILED":
                        sessionSummary.setBatteryChargeBroken(true);
                        break;
                }
                break;
            // Temperature and battery health are positive booleans: PASSED gives true, FAILED
            // gives false, and anything else leaves them unset.
            case DEVICE_BATTERY_TEMPERATURE:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setTemperatureNormal(true);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setTemperatureNormal(false);
                }
                break;
            case DEVICE_BATTERY_HEALTH_STATUS:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setBatteryHealthGood(true);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setBatteryHealthGood(false);
                }
                break;
            // The result's value list is attached together with the verdict only when the state is
            // PASSED or FAILED, so an unfinished drain test sets neither. The list attached is the
            // same object getValues returns.
            case DEVICE_BATTERY_DRAIN_TEST:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setBatteryDrainNormal(true);
                    sessionSummary.setBatteryDrainTestResults(testResult.getValues());
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setBatteryDrainNormal(false);
                    sessionSummary.setBatteryDrainTestResults(testResult.getValues());
                }
                break;
            // Upper-casing the state makes the match case-insensitive. Any other state, for
            // example "STATE_NOT_RUN", reaches the default and writes UNKNOWN, so this field is
            // set for every cell-data result.
            case DEVICE_CELL_DATA:
                switch (testResult.getState().toUpperCase()) {
                    case "PASSED":
                        sessionSummary.setCellDataBroken(FALSE);
                        break;
                    case "FAILED":
                        sessionSummary.setCellDataBroken(TRUE);
                        break;
                    default:
                        sessionSummary.setCellDataBroken(UNKNOWN);
                }
                break;
            // Dead pixels are phrased as a fault: PASSED means none were found (false), FAILED
            // means some were found (true).
            case DEVICE_PIXELS:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setDeadPixelsFound(false);
                } else if (testResult.getState().equalsIgnoreCase("FAILED")) {
                    sessionSummary.setDeadPixelsFound(true);
                }
                break;
            // OEM lock, Google account and rooted have no summary field. For these types the
            // summary comes back with nothing set by this method.
            case DEVICE_OEM_LOCK:
                break;
            case DEVICE_GOOGLE_ACCOUNT:
                break;
            // Bluetooth's field is positive, unlike the Wi-Fi and cell-data broken fields, so
            // PASSED writes TRUE here. Any other state writes UNKNOWN.
            case DEVICE_BLUETOOTH:
                switch (testResult.getState().toUpperCase()) {
                    case "PASSED":
                        sessionSummary.setBlueToothWorking(TRUE);
                        break;
                    case "FAILED":
                        sessionSummary.setBlueToothWorking(FALSE);
                        break;
                    default:
                        sessionSummary.setBlueToothWorking(UNKNOWN);
                        break;
                }
                break;
            // Inverted like cell data: PASSED writes FALSE, FAILED writes TRUE, and any other
            // state writes UNKNOWN.
            case DEVICE_WIFI:
                switch (testResult.getState().toUpperCase()) {
                    case "PASSED":
                        sessionSummary.setWifiBroken(FALSE);
                        break;
                    case "FAILED":
                        sessionSummary.setWifiBroken(TRUE);
                        break;
                    default:
                        sessionSummary.setWifiBroken(UNKNOWN);
                        break;
                }
                break;
            case DEVICE_ROOTED:
                break;
            // This is a two-way split. Anything other than a case-insensitive PASSED, including
            // "STATE_NOT_RUN", records the SIM as not detected, so this field is always set for
            // this type.
            case DEVICE_DETECT_SIM:
                if (testResult.getState().equalsIgnoreCase("PASSED")) {
                    sessionSummary.setSimDetected(true);
                } else {
                    sessionSummary.setSimDetected(false);
                }
                break;
        }

        // The summary is returned even when no case set a field, so callers get null only from the
        // guard above.
        return sessionSummary;
    }
}
