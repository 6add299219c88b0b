/*
 * Trade-mode ITestSessionManager. It is the only manager here that summarises results with
 * TradeTestSummary rather than StandardTestSummary. Battery config values and stored test configs
 * both come from SharedPrefsBatteryConfigStorage, with a new instance created around the held
 * context on each call.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.evaluation.tests.TradeTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.trade.storage.SharedPrefsBatteryConfigStorage;

import java.util.ArrayList;
import java.util.List;

public class TradeTestManager implements ITestSessionManager{

    private Context context;

    public TradeTestManager(Context context){
        this.context = context;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        TradeTestSummary summaryHolder = new TradeTestSummary();
        return summaryHolder.getTestSummaryList(context);
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new SharedPrefsBatteryConfigStorage(context);
    }

    @Override
    public List<? extends TestConfigDTOBase> getStoredTestConfig() {
        // The same storage class that backs the battery config values also supplies the test
        // config list.
        return new SharedPrefsBatteryConfigStorage(context).getTestConfigs();
    }
}
