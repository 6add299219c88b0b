/*
 * Plays one sound at a time through a single static MediaPlayer shared by every caller. Each call
 * releases the previous player, which cuts off any sound still playing, before creating and
 * starting a new one.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class SoundUtils
{


    private static MediaPlayer mediaPlayer;

    public static void playSound(Context context, int fileID)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns null when the source cannot be prepared, which is why start
        // is guarded.
        mediaPlayer = MediaPlayer.create(context, fileID);

        if (mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }

    public static void playSound(Context context, File aFile)
    {
        // A missing file leaves any current sound playing.
        if (!aFile.exists())
        {
            return;
        }

        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(aFile));

        if (mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.finalize();
    }

}
