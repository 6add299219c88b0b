package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * Typed event callback that also reports whether the payload was retrieved successfully, so
 * receivers can tell good data from a fallback.
 */
public interface ITypeCompleteEvent<T> extends Events.IEventType {

    /**
     * An event that provides data to the event at run time.
     * @param context Application context that can be cast to your MainBrandActivity class if required.
     * @param data Data to act on.
     * @param success True - data is accurate and successfully retrieved.;
     *                False - possible error with data. Should check logs.
     */
    void onEvent(Context context, T data, boolean success);
}
