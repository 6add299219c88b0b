package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

/**
 * <p>
 *     Provides a callback for when the application's configuration has been initialized.
 * </p>
 * <p>
 *     This event is only raised once on application creation.
 * </p>
 * <p>
 *     This event will execute before any other onConfiguration events.
 * </p>
 */
public interface IConfigEvent extends Events.IBackgroundEvent, ITypeEvent<Map<String, ComponentDTO>> {}
