/*
 * Holds the navigation state of one play: the play itself, the index of the current part, two
 * flags and a stack of earlier part positions. Every part lookup reads play.getParts() again, so
 * update swaps the parts without resetting position.
 */
package com.fenvilix.framework.player;

import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Instance implements Serializable
{
    public int startPosition;
    private Play play;
    public int position;
    public boolean pageSelected;
    public boolean completeEventDone;
    /**
     * Package-private; PlayerActivity.pushBackStack pushes the current position here when the part
     * allows it.
     */
    Stack<Integer> backstack;

    public Instance(Play play)
    {
        this.play = play;
        backstack = new Stack<>();
    }

    public String getScreenName()
    {
        return play.getScreenName();
    }

    public Part getPart()
    {
        // Throws if position is outside the parts list, for example after update to a play with
        // fewer parts.
        return play.getParts().get(position);
    }

    public ArrayList<Part> getParts()
    {
        return play.getParts();
    }

    public void update(Play play)
    {

        this.play = play;
    }

    /**
     * Scans the parts in order and returns the index of the first part whose name equals the
     * argument, or -1 when none matches.
     */
    public int find(String name)
    {
        List<Part> parts = getParts();

        for (int i=0; i < parts.size(); i++)
        {
            if (parts.get(i).getName().equals(name))
            {
                return i;
            }
        }

        return -1;
    }

    public Config getConfig()
    {
        return play.getConfig();
    }

    /**
     * Returns the number of parts
     */
    public int size()
    {
        return play.getParts().size();
    }
}
