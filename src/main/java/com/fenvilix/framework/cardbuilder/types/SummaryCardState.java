/*
 * Setup states with int codes from 1 (ERROR) to 4 (SETUPCOMPLETE), where a higher code means more
 * complete. fromInt maps a code back to its constant.
 */
package com.fenvilix.framework.cardbuilder.types;

public enum SummaryCardState {

  SETUPCOMPLETE(4),
  NOT_CONFIGURED(3),
  NOT_REGISTERED(2),
  ERROR(1);

  int state;

  SummaryCardState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public static SummaryCardState fromInt(int n) {
    switch (n) {
      case 1:
        return ERROR;
      case 2:
        return NOT_REGISTERED;
      case 3:
        return NOT_CONFIGURED;
      case 4:
        return SETUPCOMPLETE;
    }
    // Any code outside 1–4, such as 0, yields null, so callers must check the result.
    return null;
  }

}
