package com.fenvilix.framework.player.data;

import android.view.MenuItem;

import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Describes one menu item (name, icon, command and show-as-action flag), built with chaining
 * setters and serializable so it can travel inside Part and Config. The nested OnClickListener
 * runs the entry's command on a player it holds by a weak reference when the item is clicked.
 */
public class MenuEntry implements Serializable {
    private String name;
    private IIcon icon;
    private IMenuExecute command;
    /**
     * Defaults to SHOW_AS_ACTION_ALWAYS, the same value PartBuilder's three-argument addMenuItem
     * passes.
     */
    private int action = MenuItem.SHOW_AS_ACTION_ALWAYS;

    public MenuEntry name(String name) {
        this.name = name;
        return this;
    }

    public MenuEntry icon(IIcon icon) {

        this.icon = icon;
        return this;
    }

    public MenuEntry command(IMenuExecute command) {
        this.command = command;
        return this;
    }

    public MenuEntry action(int action) {
        this.action = action;
        return this;
    }

    public String getName() {
        return name;
    }

    public IIcon getIcon() {
        return icon;
    }

    public IMenuExecute getCommand() {
        return command;
    }

    public int getAction() {
        return action;
    }

    /**
     * Extends Serializable so commands can be stored inside serializable entries; each
     * implementation's own fields must be serializable too.
     */
    public interface IMenuExecute extends Serializable {
        void execute(IPlayer player);
    }

    public static class OnClickListener implements MenuItem.OnMenuItemClickListener {

        WeakReference<IPlayer> playerRef;
        IMenuExecute command;

        public OnClickListener(IPlayer player, IMenuExecute command) {
            // A weak reference, so the listener does not keep the player alive.
            playerRef = new WeakReference<>(player);
            this.command = command;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            IPlayer player = playerRef.get();

            if (player != null) {
                command.execute(player);
                return true;
            }

            // False when the player has been collected, which leaves the click unhandled.
            return false;
        }
    }
}
