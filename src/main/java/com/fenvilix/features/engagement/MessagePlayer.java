/*
 * Player activity for engagement messages; run starts a play by passing this class to
 * PlayerActivity.run.
 */
package com.fenvilix.features.engagement;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

public class MessagePlayer extends PlayerActivity
{
    public static void run(Context context, Play play)
    {
        run(MessagePlayer.class, context, play);
    }
}
