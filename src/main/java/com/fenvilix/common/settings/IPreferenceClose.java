package com.fenvilix.common.settings;

import android.app.Dialog;

/**
 * Lets a preference dialog veto its own closing.
 */
public interface IPreferenceClose {
    /**
     * Decides whether the given preference dialog may close.
     * @param dialog the dialog for the Preference
     * @return true to continue and close
     */
    boolean close(Dialog dialog);
}
