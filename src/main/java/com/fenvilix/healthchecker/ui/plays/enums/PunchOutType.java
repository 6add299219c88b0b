package com.fenvilix.healthchecker.ui.plays.enums;

/**
 * Identifies all possible provided punch outs
 *
 */
public enum PunchOutType {
    /**
     * Punch out specifying Glass buddy installation instructions
     */
    BUDDY_INSTALL,
    /**
     * Punch out specifying Glass buddy how to instructions
     */
    BUDDY_HOW_TO,
    /**
     * Punch out for the results explaining what the results mean
     */
    RESULTS_FIND_OUT_MORE
}
