package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * <p>
 *     The {@link IBootEvent} provides a callback for booting the application.
 * </p>
 *<p>
 *     This method will execute in a background thread so it cannot access the device UI.
 *</p>
 */
public interface IBootEvent extends Events.IBackgroundEvent, IEvent { }
