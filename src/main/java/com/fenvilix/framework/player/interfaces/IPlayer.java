/*
 * Exposes what a running play needs from its host: activity, fragment, application context,
 * events, config, scratch pad, current part and stats, plus an INav for moving between plays and
 * parts. The deprecated navigation methods match INav's by name; new code should go through nav().
 */
package com.fenvilix.framework.player.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayStats;
import com.fenvilix.framework.player.data.ScratchPad;

/**
 * IPlayer defines public functions and play attributes needed to run a play
 */
public interface IPlayer {

    AppCompatActivity getActivity();
    Fragment getFragment();
    Events getEvents();
    Config getConfig();
    ScratchPad getScratchPad();
    Context getApplicationContext();
    /**
     * Returns the navigation handle; its calls chain, unlike the void deprecated methods below.
     */
    INav nav();

    /**
     * Unlike INav.backStack, this returns the IPlayer, so calls chain on the player.
     */
    @Deprecated
    IPlayer backStack(boolean set);
    Part getPart();
    PlayStats getPlayStats();
    @Deprecated
    void goBack();
    @Deprecated
    void goNext();
    @Deprecated
    void goPart(String part);
    @Deprecated
    void launch(Play play);
    @Deprecated
    void replace(Play play);
    @Deprecated
    void refresh();
    @Deprecated
    void stop();

    @Deprecated
    void finish(boolean keepState);
}
