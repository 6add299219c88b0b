package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * <p>
 *     The {@link IRegisteredEvent} provides a callback after the application has successfully
 *     been associated with an Account, Device and has a local Profile.
 * </p>
 * <p>
 *     This event will be raised each time the application boots as long as the above states
 *     are true.
 * </p>
 * <p>
 *     This method will execute in a background thread so it cannot access the device UI.
 *</p>
 */
public interface IRegisteredEvent extends Events.IBackgroundEvent, IEvent { }
