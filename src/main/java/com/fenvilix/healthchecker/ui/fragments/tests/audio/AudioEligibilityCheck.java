/*
 * Decides whether the device's current audio routing suits a test. It reads the AudioManager's
 * Bluetooth and wired-headset flags and weighs them against whether headphones are required.
 * getEligibilityResult returns an AudioEligibilityResult that pairs a yes/no with the message to
 * show when the answer is no.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.Context;
import android.media.AudioManager;

import com.fenvilix.healthchecker.R;

public class AudioEligibilityCheck {

    private Context context;
    private boolean areHeadphonesRequired;

    public AudioEligibilityCheck(Context context, boolean areHeadphonesRequired) {
        this.context = context;
        this.areHeadphonesRequired = areHeadphonesRequired;
    }

    /**
     * Checks run in order and the first failure wins. Any Bluetooth SCO or A2DP route fails
     * whatever the requirement; after that, a wired headset must be present when required and
     * absent otherwise.
     */
    public AudioEligibilityResult getEligibilityResult() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // If no AudioManager is available, every check is skipped and the device counts as
        // eligible.
        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
                return new AudioEligibilityResult(false, context.getString(R.string.health_checker__disconnect_headphones));
            }

            if (areHeadphonesRequired) {
                if (!audioManager.isWiredHeadsetOn()) {
                    return new AudioEligibilityResult(false, context.getString(R.string.health_checker__connect_headphones));
                }
            } else {
                if (audioManager.isWiredHeadsetOn()) {
                    return new AudioEligibilityResult(false, context.getString(R.string.health_checker__disconnect_headphones));
                }
            }
        }

        // Eligible results carry an empty message.
        return new AudioEligibilityResult(true, "");
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing AudioEligibilityCheck;
     * the constructor always replaces the field defaults.
     */
    public class AudioEligibilityResult {
        private boolean result = true;
        private String errorMessage = "";

        public AudioEligibilityResult(boolean result, String errorMessage) {
            this.result = result;
            this.errorMessage = errorMessage;
        }

        public boolean isEligible() {
            return result;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

}
