/*
 * Three feature states, each carrying an integer code; fromInt turns a code back into its state.
 */
package com.fenvilix.common.state.enums;

public enum ConfigFeatureState {
    DISABLED(0), ENABLED(1), AVAILABLE(2);

    private final int value;
    ConfigFeatureState(int value) { this.value = value; }
    public int getValue() { return value; }
    public static ConfigFeatureState fromInt(int i) {
        switch (i) {
            case 0:
                return DISABLED;
            case 1:
                return ENABLED;
            case 2:
                return AVAILABLE;
            // Codes other than 0, 1 or 2, such as 3 or -1, give null, so callers must check.
            default:
                return null;
        }
    }
}
