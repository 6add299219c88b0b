/*
 * Saves at most one outcome per feature and then announces it. A feature that already has a stored
 * row is updated in place under that row's id. Otherwise a new row is inserted. Once saved, the
 * outcome is raised on the hub as an IOutComeEvent. The method is synchronized on the class, so
 * two calls for the same feature cannot both see no row and both insert.
 */
package com.fenvilix.features.metrics.events;

import android.content.Context;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.interfaces.IOutComeEvent;
import com.fenvilix.framework.hub.Hub;

public class OutcomeEvent {
    public static synchronized void storeOutcome(Context context, Outcome outcome) {
        OutcomeDao outcomeDao = new OutcomeDao(context);

        Outcome localOutcome = outcomeDao.getItem(outcome.feature);

        if(localOutcome == null) {
            outcomeDao.insert(outcome);
        } else {
            // Copies the stored id so the update targets the existing row rather than the new
            // object's default id of 0.
            outcome.id = localOutcome.id;
            outcomeDao.update(outcome);
        }

        Hub.getInstance(context).events().raiseEvent(IOutComeEvent.class, outcome);
    }
}
