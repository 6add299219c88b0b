package com.fenvilix.framework.hub.interfaces;

import android.content.Context;

import java.io.Serializable;

/**
 * Serializable so commands can be stored inside serializable cards and pages.
 */
public interface ICommand extends Serializable {

    /* Run routine for card onClick listener */
    void execute(final Context context);
}
