package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * Event callback that carries no payload, only the context it is raised with.
 */
public interface IEvent extends Events.IEventType {

    /**
     * An event without data.
     * @param context Application context that can be cast to your MainBrandActivity class if required.
     */
    void onEvent(Context context);
}
