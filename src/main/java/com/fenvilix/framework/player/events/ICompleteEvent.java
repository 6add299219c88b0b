/*
 * Marker for completion events about a player; it declares nothing itself.
 */
package com.fenvilix.framework.player.events;

import com.fenvilix.framework.hub.events.category.ITypeCompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

public interface ICompleteEvent extends ITypeCompleteEvent<IPlayer> {
}
