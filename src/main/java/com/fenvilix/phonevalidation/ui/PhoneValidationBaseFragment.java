/*
 * Lets phone validation screens read whether skipping is allowed: true without arguments,
 * otherwise SKIP_ALLOWED, which is false when absent.
 */
package com.fenvilix.phonevalidation.ui;

import android.os.Bundle;

import com.fenvilix.framework.player.PlayerBaseFragment;

public class PhoneValidationBaseFragment extends PlayerBaseFragment {
    protected boolean skipOptionAllowed(){
        Bundle arguements = getArguments();
        if(arguements != null){
            return arguements.getBoolean("SKIP_ALLOWED");
        }

        return true;
    }
}
