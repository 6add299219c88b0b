/*
 * Default ITestSessionManager: DiagnosticsSession installs it at startup and falls back to it when
 * its manager is null. Summaries come from StandardTestSummary and battery config values go
 * through DiagnosticsSettingsAdapter.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class StandardTestManager implements ITestSessionManager{

    private Context context;

    public StandardTestManager(Context context){
        this.context = context;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        StandardTestSummary summaryHolder = new StandardTestSummary();
        return summaryHolder.getTestSummaryList(context);
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public List<? extends TestConfigDTOBase> getStoredTestConfig() {
        // This mode keeps no test configs, so each call returns a new empty list and never null.
        return new ArrayList<>();
    }
}
