package com.fenvilix.healthchecker.faultcheck.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.recommendations.state.RecommendationsSharedPrefs;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;

/**
 * Tells the user that the return code of the last fault check has expired, and lets them start a
 * new fault check.
 */
public class ExpiredReturnFragment extends PlayerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expired_return, container, false);

        Button restartButton = (Button) rootView.findViewById(R.id.expired_return_restart_button);
        if (restartButton != null) {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetFaultCheck();
                    // With the stored check cleared, FaultCheckPlay starts again at the form.
                    getPlayer().nav().replace(new FaultCheckPlay().getPlay(context));
                }
            });
        }

        return rootView;
    }

    /**
     * Clears the stored state of the expired check, as the restart of the results screen does. The
     * test config of the device is kept, since it is only fetched again at start-up.
     */
    private void resetFaultCheck() {
        new FaultCheckPrefs(context).clearFaultCheckState();
        new TestStateStorage(context).clearState();
        new RecommendationsSharedPrefs(context).clearAll();
        new DiagnosticsSettingsAdapter(context).removeKey("testSessionId");

        if (!DiagnosticsSession.get(context).deleteAllStoredResults()) {
            Log.e("ExpiredReturnFrag", "results not deleted successfully");
        }
    }
}
