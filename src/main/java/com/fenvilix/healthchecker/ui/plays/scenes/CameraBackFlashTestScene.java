/*
 * Builds a play holding the back camera flash intro; its completion event broadcasts a
 * back-flash-test-complete action and completes navigation, or cancels navigation when its flag is
 * false.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class CameraBackFlashTestScene implements IPlay
{
    @Override
    public Play getPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        // Add some tests to the play - the tests are being organized by type
        try{playBuilder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK_FLASH));}catch(NotAvailableException e){e.printStackTrace();}

        // Make sure there are parts to the playbuilder
        if(playBuilder.hasParts())
        {
            // Attached only when the intro part was added, so no event is registered on an empty
            // builder.
            playBuilder.addEvent(CameraBackFlashTestCompleteEvent.class);
            return playBuilder.build();
        }else{
            // Returned when IntroLauncher threw NotAvailableException for
            // DEVICE_CAMERA_BACK_FLASH; callers must handle null.
            return null;
        }
    }

    /**
     * Static shortcut over a fresh instance; it returns null in the same case.
     */
    public static Play get(Context context) { return new CameraBackFlashTestScene().getPlay(context); }

    /* Capture the completion of the tests. */
    public static class CameraBackFlashTestCompleteEvent implements ICompleteEvent
    {
        /**
         * Public and argument-free; the builder only ever sees the class object.
         */
        public CameraBackFlashTestCompleteEvent() { super(); }

        @Override
        public void onEvent(Context playerActivity, IPlayer player, boolean b)
        {
            // Only a true flag broadcasts; false cancels navigation directly.
            if(b)
            {
                // Broadcast the camera test completion.
                Intent intent1 = new Intent();
                intent1.setAction("com.fenvilix.healthchecker.CAMERA_BACK_FLASH_TEST_COMPLETE");
                playerActivity.getApplicationContext().sendBroadcast(intent1);

                // Called after sendBroadcast, so the action is sent before navigation completes.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
