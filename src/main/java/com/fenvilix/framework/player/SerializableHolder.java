/*
 * Wraps one Serializable value in a Serializable container that returns it unchanged through
 * getObject.
 */
package com.fenvilix.framework.player;

import java.io.Serializable;

public class SerializableHolder<T extends Serializable> implements Serializable {
    private T object;

    public SerializableHolder(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }
}
