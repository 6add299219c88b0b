/*
 * Hub event type carrying a Bundle, implemented by EngagementEvent.
 */
package com.fenvilix.features.engagement.events.intefaces;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IEngagementEvent extends ITypeEvent<Bundle> {
}
