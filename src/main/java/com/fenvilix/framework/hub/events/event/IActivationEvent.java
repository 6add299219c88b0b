package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * <p>
 *     The {@link IActivationEvent} provides a callback for activation of the application.
 * </p>
 * <p>
 *     This event is only raised once and will execute before any other onActivation events.
 * </p>
 */
public interface IActivationEvent extends Events.IBackgroundEvent, IEvent { }
