package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;

import java.io.Serializable;

/**
 * IPlay is the ultimate interface for the player. A Play is the delivery container.
 */
public interface IPlay extends Serializable {
    /**
     * The play is produced from a context rather than stored, so the serializable object stays
     * light.
     */
    Play getPlay(Context context);
}
