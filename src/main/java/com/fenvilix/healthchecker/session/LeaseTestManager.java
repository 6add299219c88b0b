/*
 * Implements ITestSessionManager for lease sessions. Results are summarised by
 * StandardTestSummary, the same as in standard mode. Battery config storage and the stored test
 * config list are both backed by LeasePrefs. A new LeasePrefs is built on every call around the
 * held context, and no other state is kept between calls.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

public class LeaseTestManager implements ITestSessionManager{

    private String TAG = "LeaseTestManager";

    private final String BUTTON_PREFIX = "button-";

    private Context context;

    public LeaseTestManager(Context context){
        this.context = context;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        StandardTestSummary summaryHolder = new StandardTestSummary();
        return summaryHolder.getTestSummaryList(context);
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new LeasePrefs(context);
    }

    @Override
    public List<? extends TestConfigDTOBase> getStoredTestConfig() {
        // The list comes from getTestConfigs on LeasePrefs and is returned as that method gives
        // it.
        return new LeasePrefs(context).getTestConfigs();
    }


}
