package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.evaluation.tests.TestCannotRunException;

/**
 * Interface for Background test items.
 * Enforces background test methods to be implemented.
 */

public interface IBackgroundTestItem extends ITestItem {

    /**
     * A failure to run is reported by throwing TestCannotRunException, not through a result value.
     */
    void runTest() throws TestCannotRunException;
}
