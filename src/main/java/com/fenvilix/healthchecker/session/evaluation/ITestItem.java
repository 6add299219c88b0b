package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.dto.TestResultType;

/**
 * Interface shared by all test items.
 * Mostly used to implement easy identification of the test item.
 */

public interface ITestItem {

    /**
     * @return               The human readable name of the test
     */
    String getDisplayName();

    /**
     * @return the type of result that the test produces
     */
    TestResultType getResultType();

    /**
     * @return                  Whether the test is enabled.
     */
    boolean isEnabled();

}
