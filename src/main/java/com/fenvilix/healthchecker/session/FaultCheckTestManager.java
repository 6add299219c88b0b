/*
 * Supplies the fault-check mode of a test session to DiagnosticsSession through
 * ITestSessionManager. Result summaries come from StandardTestSummary, as in the standard and
 * lease managers. Battery config values and the stored test configs both come from
 * FaultCheckTestsPrefs. Each call builds a new summary holder or prefs wrapper around the stored
 * context, and only that context is kept between calls.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.healthchecker.faultcheck.store.FaultCheckTestsPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

public class FaultCheckTestManager implements ITestSessionManager{

    private Context context;

    public FaultCheckTestManager(Context context){
        this.context = context;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        StandardTestSummary summaryHolder = new StandardTestSummary();
        return summaryHolder.getTestSummaryList(context);
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        // A new FaultCheckTestsPrefs is returned each time, so callers share no storage object.
        return new FaultCheckTestsPrefs(context);
    }

    @Override
    public List<? extends TestConfigDTOBase> getStoredTestConfig() {
        return new FaultCheckTestsPrefs(context).getConfigs();
    }
}
