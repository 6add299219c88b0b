package com.fenvilix.healthchecker.session.interfaces;

import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The active kind of test session (standard, trade, lease or fault check), held by
 * DiagnosticsSession: it builds the result summary and supplies battery values and test configs.
 */
public interface ITestSessionManager {

    ArrayList<EvaluationItem> getResultSummaryItems();

    IBatteryConfigValueStorage getBatteryConfigValueStorage();

    List<? extends TestConfigDTOBase> getStoredTestConfig();
}
