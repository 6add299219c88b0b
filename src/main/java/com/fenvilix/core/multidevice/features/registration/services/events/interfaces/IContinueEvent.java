/*
 * Event type with no payload that subscribers can register for through the event hub.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

public interface IContinueEvent extends IEvent {
}
