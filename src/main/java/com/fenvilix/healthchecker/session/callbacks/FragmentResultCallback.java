/*
 * Callback that hands a fragment's result intent back to a listener.
 */
package com.fenvilix.healthchecker.session.callbacks;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface FragmentResultCallback {

    public void onResult(Fragment fragment, Intent resultsIntent);
}
