/*
 * Hub event type whose payload is an Outcome, raised by OutcomeEvent.storeOutcome after each save.
 */
package com.fenvilix.features.metrics.events.interfaces;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IOutComeEvent extends ITypeEvent<Outcome> {
}
