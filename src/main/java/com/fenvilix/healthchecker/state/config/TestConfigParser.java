/*
 * Turns stored per-test config entries into the TestType values the UI plays run, and answers
 * whether a named test is enabled. The Context overloads fetch the stored list from the
 * DiagnosticsSession test session manager. They pass it to the list-based methods, which hold the
 * actual logic.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;

import java.util.ArrayList;
import java.util.List;

public class TestConfigParser {

  /**
   * Output keeps input order and ignores each entry's enabled flag. Several names share one type,
   * so duplicates appear: a config with button-home and button-power yields
   * DEVICE_BUTTON_ALL_BUTTONS twice. Names not listed here add nothing, including listed names in
   * different case, and a null name makes the switch throw NullPointerException.
   */
  public List<TestType> parseConfig(List<? extends TestConfigDTOBase> testConfigDTOBase) {
    List<TestType> testTypes = new ArrayList<>();
    for (TestConfigDTOBase testConfig : testConfigDTOBase) {
      switch (testConfig.getName()) {
        case "audio-earpiece":
          testTypes.add(TestType.DEVICE_AUDIO_EARPIECE);
          break;
        case "audio-headphone":
          testTypes.add(TestType.DEVICE_AUDIO_HEADPHONE);
          break;
        case "audio-microphone":
          testTypes.add(TestType.DEVICE_MICROPHONE);
          break;
        case "audio-speaker":
          testTypes.add(TestType.DEVICE_AUDIO_SPEAKER);
          break;
        case "battery-charge":
          testTypes.add(TestType.DEVICE_BATTERY_CHARGING);
          break;
        case "battery-health":
        case "battery-temperature":
          testTypes.add(TestType.DEVICE_BATTERY_STATUS);
          break;
        case "battery-drain":
          testTypes.add(TestType.DEVICE_BATTERY_DRAIN);
          break;
        case "button-volume-up":
        case "button-volume-down":
        case "button-home":
        case "button-power":
          testTypes.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
          break;
        case "camera-back":
          testTypes.add(TestType.DEVICE_CAMERA_BACK);
          break;
        case "camera-front":
          testTypes.add(TestType.DEVICE_CAMERA_FRONT);
          break;
        case "camera-back-flash":
          testTypes.add(TestType.DEVICE_CAMERA_BACK_FLASH);
          break;
        case "display-pixel":
          testTypes.add(TestType.DEVICE_PIXELS);
          break;
        case "display-touch":
          testTypes.add(TestType.DEVICE_TOUCH);
          break;
        case "display-crack":
          testTypes.add(TestType.DEVICE_MIRROR);
          break;
        // Wifi, cellular, SIM and bluetooth checks all fold into the single automatic-tests type.
        case "network-wifi":
          testTypes.add(TestType.DEVICE_AUTOMATIC_TESTS);
          break;
        case "network-cellular":
          testTypes.add(TestType.DEVICE_AUTOMATIC_TESTS);
          break;
        case "detect-sim":
          testTypes.add(TestType.DEVICE_AUTOMATIC_TESTS);
          break;
        case "detect-bluetooth":
          testTypes.add(TestType.DEVICE_AUTOMATIC_TESTS);
          break;

      }
    }
    return testTypes;
  }

  public List<TestType> parseConfig(Context context) {
    List<?extends TestConfigDTOBase> configList = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();
    return parseConfig(configList);
  }

  public boolean isTestEnabled(Context context, String testName){
    List<?extends TestConfigDTOBase> configList = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();
    // An empty stored list counts every test as enabled, whereas the list overload below returns
    // false for a name it cannot find.
    if (configList.isEmpty()){
      return true;
    }
    return isTestEnabled(testName, configList);
  }

  public boolean isTestEnabled( String testName, List<? extends TestConfigDTOBase> configList){
    // Matching ignores case, and the first entry with a matching name decides.
    for (TestConfigDTOBase dto:configList) {
      if (dto.getName().equalsIgnoreCase(testName)){
        return dto.getEnabled();
      }
    }
    return false;
  }
}
