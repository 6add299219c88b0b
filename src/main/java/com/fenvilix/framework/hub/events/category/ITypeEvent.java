package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * Event callback that receives a single typed payload when the event is raised.
 */
public interface ITypeEvent<T> extends Events.IEventType {

    /**
     * An event that provides data to the event at run time.
     * @param context Application context that can be cast to your MainBrandActivity class if required.
     * @param data Data to act on.
     */
    void onEvent(Context context, T data);
}
