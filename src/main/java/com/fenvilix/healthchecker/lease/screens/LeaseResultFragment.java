/*
 * Shows lease test results. On every resume it passes the summary items from a new
 * LeaseTestManager to the inherited adapter, so coming back to the screen reloads them.
 */
package com.fenvilix.healthchecker.lease.screens;

import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;

public class LeaseResultFragment extends GenericResultsFragment
{
    @Override
    public void onResume()
    {
        super.onResume();

        final LeaseTestManager leaseTestManager = new LeaseTestManager(context);
        conditionRecyclerAdapter.onNewResults(leaseTestManager.getResultSummaryItems());
    }
}
