/*
 * Serializable action that runs against a given Android Context.
 */
package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface IExecute extends Serializable{
    void execute(Context context);
}
