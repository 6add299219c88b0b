/*
 * Fragment contract: receives its player, reacts to selection, and answers back presses.
 */
package com.fenvilix.framework.player.interfaces;

public interface IPlayFragment {
    void attachPlayer(IPlayer player);
    boolean goBack();
    void selected();
    void unSelected();
}
