/*
 * Base player fragment that holds a weak reference to its IPlayer and records its selection in the
 * player's ScratchPad. Keys are a prefix plus the fragment's hashCode. While selected the fragment
 * is retained, and on unselect its earlier retain setting is restored from the pad.
 */
package com.fenvilix.framework.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;

/**
 * Base fragment that implements IPlayFragment. Convenience class for the player.
 */
public abstract class PlayerBaseFragment extends Fragment implements IPlayFragment {

    /**
     * Weak, so once the player is collected getPlayer returns null and getScratchPad returns null.
     */
    WeakReference<IPlayer> playerRef;
    private final String selectedKeyPrefix = "PLAYER_SELECTED_";
    private final String retainedKeyPrefix = "PLAYER_RETAINED_";
    protected Context context;

    public PlayerBaseFragment() {

    }

    @Override
    public void selected() {
        // Stores the selected marker and the prior retain setting before retain is forced on.
        getScratchPad().put(selectedKeyPrefix + hashCode(), true);
        getScratchPad().put(retainedKeyPrefix + hashCode(), getRetainInstance());
        setRetainInstance(true);
    }

    @Override
    public void unSelected() {
        getScratchPad().removeKey(selectedKeyPrefix + hashCode());
        // The retain setting is restored only when selected saved it earlier.
        if (getScratchPad().containsKey(retainedKeyPrefix + hashCode())) {
            setRetainInstance((Boolean) getScratchPad().get(retainedKeyPrefix + hashCode()));
        }
    }

    public boolean isSelected() {
        // Selection depends on the key being present, not on its stored value.
        return getScratchPad().containsKey(selectedKeyPrefix + hashCode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontUtils.updateView(view);
    }

    @Override
    public void attachPlayer(IPlayer player) {
        playerRef = new WeakReference<>(player);
        context = player.getApplicationContext();
    }

    public ScratchPad getScratchPad() {
        IPlayer player = playerRef.get();

        if (player == null) {
            return null;
        }

        return player.getScratchPad();
    }

    public IPlayer getPlayer() {
        return playerRef.get();
    }

    @Override
    public boolean goBack() {
        // Allows going back unless a subclass overrides it.
        return true;
    }
}
