package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * <p>
 *     The {@link IRedrawEvent} provides a callback to redraw the application's UI.
 * </p>
 * <p>
 *     This method will be called by features that highlight a menu item to ensure that the User
 *     interface matches the device configuration.
 * </p>
 * <p>
 *     When it is called your implemented code may need to re-draw customized UI items in your
 *     activity. You can safely do this.
 * </p>
 */
public interface IRedrawEvent extends IEvent { }
