package com.fenvilix.framework.hub.events.event;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * <p>
 *     Provides a callback when the application's WebService updates it's application push events.
 * </p>
 */
public interface IPushEvent extends Events.IBackgroundEvent, ITypeEvent<Bundle> { }
