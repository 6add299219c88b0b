package com.fenvilix.phonevalidation.model;

/**
 * Wraps a value pushed through LiveData so that it is handled only once, even when the observer
 * is attached again (e.g. after a configuration change).
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content the first time and null on every later call.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
