package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * Event callback that receives two independently typed payloads in one call.
 */
public interface ITypeEvent2<T1, T2> extends Events.IEventType {

    /**
     * An event that provides data to the event at run time.
     * @param context Application context that can be cast to your MainBrandActivity class if required.
     * @param data1 Data 1 to act on.
     * @param data2 Data 2 to act on.
     */
    void onEvent(Context context, T1 data1, T2 data2);
}
