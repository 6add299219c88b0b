/*
 * Declares the subscribe, unsubscribe, raise and query operations of the event hub. Each method
 * except hasEvent returns the hub, so calls can be chained.
 */
package com.fenvilix.framework.hub.events;

@SuppressWarnings("unused")
public interface IEvents {

    <V extends Events.IEventType> IEvents subscribe(V event);

    /**
     * Removes the given subscriber.
     * @param event the subscriber to remove
     */
    <V extends Events.IEventType> IEvents unSubscribe(V event);
    /**
     * Removes every subscriber whose class is exactly the given class.
     */
    IEvents unSubscribe(Class<? extends Events.IEventType> event);

    @SuppressWarnings("SameReturnValue")
    IEvents raiseEvent(Class<? extends Events.IEventType> event, Object... args);

    boolean hasEvent(Class<? extends Events.IEventType> event);

}
