package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Interface that subscribers can subscribe to.
 *
 */
public interface IFailEvent extends ITypeEvent<String> {
}
