package com.fenvilix.common.settings.security.base;

import android.support.v4.app.DialogFragment;

/**
 * Common base class for the security dialogs.
 */
public class BaseDialogFragment extends DialogFragment {

}
