/*
 * Returns an ArrayList of Part objects for a Context and a boolean build flag.
 */
package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;

import java.util.ArrayList;

public interface IPartList {
    ArrayList<Part> getPartList(Context context, boolean build);
}
