package com.fenvilix.healthchecker.session.evaluation;

import android.content.Context;

import java.util.ArrayList;

/**
 * Interface enforces the creation of the test list.
 */

public interface ITestProvider {

    /**
     * This is an interface for getting a list of tests by a certain provider.
     * @param context a passed context
     * @return          An ArrayList of tests
     */
    ArrayList<Object> getTestList(Context context);

}
