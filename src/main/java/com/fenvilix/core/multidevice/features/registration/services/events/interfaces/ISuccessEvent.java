package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * This event is raised if we successfully registered.
 * 
 */
public interface ISuccessEvent extends IEvent {

}
