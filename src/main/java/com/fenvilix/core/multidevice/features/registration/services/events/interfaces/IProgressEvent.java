package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Interface that subscribers can subscribe to.
 *
 */
public interface IProgressEvent extends IEvent {
}
