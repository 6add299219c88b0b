package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * ITypeEvent passes a message to the caller. This is called to update that message.
 *
 */
public interface ICustomProgressEvent extends ITypeEvent<String> {
}
