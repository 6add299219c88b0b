/*
 * Event type with no data of its own, extending IEvent only.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import com.fenvilix.framework.hub.events.category.IEvent;

public interface IProgressEvent extends IEvent {
}
