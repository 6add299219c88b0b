/*
 * Marker for close events whose subject is a player; it adds no methods.
 */
package com.fenvilix.framework.player.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

public interface ICloseEvent extends ITypeEvent<IPlayer> {
}
