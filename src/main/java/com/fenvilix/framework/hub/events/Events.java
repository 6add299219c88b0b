/*
 * Acts as a publish/subscribe hub. Subscribers are grouped under the event interface found in
 * their class hierarchy. Raising an event runs the lookup on a cached thread pool. Each matching
 * subscriber is then called either on that pool thread or through a Handler on the main looper.
 * Subscription changes are synchronized, and dispatch iterates over snapshot arrays of
 * copy-on-write lists, so listeners can be added or removed while an event is being delivered.
 */
package com.fenvilix.framework.hub.events;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.events.category.IDataEvent;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeCompleteEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent2;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressWarnings("unused")
public class Events extends ContextWrapper implements IEvents {

    /**
     * Maps each event interface to its subscribers. Empty lists are removed, so a present key
     * always has at least one subscriber.
     */
    private ConcurrentHashMap<Class, CopyOnWriteArrayList> subscriptions = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Events(Context base) {
        super(base);
    }

    /**
     * Subscribing the same object twice, or any object equal to it, has no effect, because
     * contains uses equals.
     */
    public synchronized <V extends IEventType> IEvents subscribe(V event) {
        Class c = findEventInterface(event.getClass());
        if (!subscriptions.containsKey(c)) {
            CopyOnWriteArrayList<IEventType> subscribers = new CopyOnWriteArrayList<>();
            subscribers.add(event);
            subscriptions.put(c, subscribers);
        } else {
            CopyOnWriteArrayList<IEventType> subscribers = subscriptions.get(c);
            if (!subscribers.contains(event)) {
                subscribers.add(event);
            }
        }
        return this;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public synchronized <V extends IEventType> IEvents unSubscribe(V event) {
        Class c = findEventInterface(event.getClass());
        if (!subscriptions.containsKey(c)) {
            return this;
        }

        CopyOnWriteArrayList<IEventType> subscribers = subscriptions.get(c);
        if (subscribers.contains(event)) {
            subscribers.remove(event);
        }

        if (subscribers.size() == 0) {
            subscriptions.remove(c);
        }
        return this;
    }

    /**
     * Removes every subscriber whose class is exactly the given class.
     * @param event the subscriber class to remove
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public synchronized IEvents unSubscribe(Class<? extends IEventType> event) {
        Class c = findEventInterface(event);
        if (!subscriptions.containsKey(c)) {
            return this;
        }

        CopyOnWriteArrayList<IEventType> subscribers = subscriptions.get(c);
        // Walks backwards so that removing by index does not shift the elements still to be
        // checked.
        for (int i = subscribers.size() - 1; i >=0; i--) {
            if (subscribers.get(i).getClass().getName().equals(event.getName())) {
                subscribers.remove(i);
            }
        }

        if (subscribers.size() == 0) {
            subscriptions.remove(c);
        }

        return this;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public IEvents raiseEvent(Class<? extends IEventType> event, Object... args) {
        raise(event, args);
        return this;
    }

    /**
     * The returned Future resolves to true once every matching listener has been dispatched.
     * Main-thread listeners may still be pending at that point, because they are only posted. The
     * values are passed through the prepare method because the anonymous Callable keeps its own
     * copies in fields.
     */
    public Future raise(final Class<? extends IEventType> eventType, final Object... args) {
        return executor.submit(new Callable() {

            private Class eventType;
            Object[] args;

            @Override
            public Object call() throws Exception {
                return dispatchAll();
            }

            public Callable prepare(Class eventClass, Object... args) {
                eventType = eventClass;
                this.args = args;
                return this;
            }

            public Boolean dispatchAll() throws Exception {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // A concrete class targets only the subscribers of exactly that class within its
                // interface bucket. An interface targets every subscriber in its bucket.
                if (!eventType.isInterface()) {
                    Class c = findEventInterface(eventType);
                    if (!subscriptions.containsKey(c)) {
                        return true;
                    }

                    for (Object listener : subscriptions.get(c).toArray()) {
                        if (listener.getClass().getName().equals(eventType.getName())) {
                            dispatchEvent(listener, eventType, args);
                        }
                    }
                } else {
                    if (!subscriptions.containsKey(eventType)) {
                        return true;
                    }

                    for (Object listener : subscriptions.get(eventType).toArray()) {
                        dispatchEvent(listener, eventType, args);
                    }
                }
                return true;
            }

        }.prepare(eventType, args));
    }

    /**
     * IBackgroundEvent listeners run on the pool thread that is executing dispatchAll. All others
     * are posted to the main looper and run later in posting order.
     */
    private void dispatchEvent(final Object listener, final Class eventType, final Object... args) {
        if (listener instanceof IBackgroundEvent) {
            Log.d("Events", eventType.getSimpleName() + ": " + listener.getClass()
                    .getPackage());
            deliverEvent(listener, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverEvent(listener, args);
                }
            });
        }
    }

    /**
     * Type checks are tried in order, and the first match wins, so a listener implementing several
     * event interfaces gets only one call. Missing or mistyped arguments, such as a non-String
     * args[0] for IDataEvent, are caught and logged instead of being propagated.
     */
    private void deliverEvent(Object listener, Object... args) {
        try {
            if (listener instanceof IEvent) {
                ((IEvent) listener).onEvent(getApplicationContext());
            } else if (listener instanceof IDataEvent) {
                ((IDataEvent) listener).onEvent(getApplicationContext(), (String) args[0]);
            } else if (listener instanceof ITypeEvent) {
                ((ITypeEvent) listener).onEvent(getApplicationContext(), args[0]);
            } else if (listener instanceof ITypeEvent2) {

                ((ITypeEvent2) listener).onEvent(getApplicationContext(), args[0], args[1]);
            } else if (listener instanceof ITypeCompleteEvent) {
                // The second argument is optional: raise(X.class, item, true) delivers true, while
                // raise(X.class, item) or a non-Boolean second argument delivers false.
                boolean complete = false;
                if (args.length > 1 && args[1] instanceof Boolean) {
                    complete = (boolean) args[1];
                }
                ((ITypeCompleteEvent) listener).onEvent(getApplicationContext(), args[0], complete);
            }
        } catch (Exception e) {
            // Logs the exception message, or the exception's simple class name when the message is
            // empty.
            Log.d("Events", TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    /**
     * For a concrete class, this is true only if some subscriber has exactly that class. For an
     * interface, it is true if any subscriber is grouped under it.
     */
    @Override
    public boolean hasEvent(Class<? extends IEventType> event) {
        if (!event.isInterface()) {
            Class c = findEventInterface(event);
            if (!subscriptions.containsKey(c)) {
                return false;
            }
            for (Object listener : subscriptions.get(c).toArray()) {
                if (listener.getClass().getName().equals(event.getName())) {
                    return true;
                }
            }
        } else {
            if (subscriptions.containsKey(event)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        subscriptions.clear();
    }

    /**
     * Checks the direct interfaces first, then recurses up the superclasses. It returns the first
     * interface assignable to IEventType, which may be IEventType itself, or null if none exists.
     */
    private Class findEventInterface(Class c) {
        for (Class i : c.getInterfaces()) {
            if (IEventType.class.isAssignableFrom(i)) {
                return i;
            }
        }
        if (c.getSuperclass() != null) {
            return findEventInterface(c.getSuperclass());
        }
        return null;
    }

    /**
     * A subscriber implementing this interface is called directly on the background thread that raised the event.
     * If this is not present, then the event is dispatched on the Main UI Thread.
     */
    @SuppressWarnings("unused")
    public interface IBackgroundEvent {

    }

    /**
     * Marker interface for the Event system.
     * Subscribers are grouped by the first interface in their hierarchy that extends this one.
     * @see IEvent
     * @see IDataEvent
     */
    public interface IEventType {

    }

}
