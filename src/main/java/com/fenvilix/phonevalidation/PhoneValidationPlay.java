/*
 * Defines the phone-number validation flow for the player framework: a number-entry screen
 * followed by an SMS-code screen, plus a completion handler. getPlay returns null once
 * PhoneNumberRepository reports verification complete, unless the play was constructed to always
 * run. When the player finishes, ValidationCompleteEvent sends a local broadcast with either the
 * complete or the cancelled action, and then completes or cancels the player's navigation.
 */
package com.fenvilix.phonevalidation;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.phonevalidation.state.PhoneNumberRepository;
import com.fenvilix.phonevalidation.ui.PhoneNumEntryFragment;
import com.fenvilix.phonevalidation.ui.VerifyCodeFragment;

public class PhoneValidationPlay implements IPlay {

    /**
     * These actions are sent through LocalBroadcastManager, so only receivers registered with that
     * manager inside this app get them.
     */
    public static final String VALIDATION_COMPLETE_ACTION = "com.fenvilix.phonevalidation.VALIDATION_COMPLETE";
    public static final String VALIDATION_CANCELLED_ACTION = "com.fenvilix.phonevalidation.VALIDATION_CANCELLED";
    /**
     * Parameter key given to both fragments, carrying whether the user may skip validation.
     */
    public static final String SKIP_ALLOWED_KEY = "SKIP_ALLOWED";
    /**
     * When true, getPlay skips the repository check and always builds the play.
     */
    private boolean playAlwaysEnabled = false;

    public PhoneValidationPlay(){}

    public PhoneValidationPlay(boolean playAlwaysEnableOption){
        playAlwaysEnabled = playAlwaysEnableOption;
    }

    @Override
    public Play getPlay(Context context) {
        // The IPlay entry point always allows skipping.
        return getPlay(context, true);
    }

    public Play getPlay(Context context, boolean skipAllowed) {

        // Callers must handle a null play, which is returned once the number is already verified.
        if (!playAlwaysEnabled) {
            PhoneNumberRepository phoneNumberRepository = new PhoneNumberRepository(context);
            boolean verificationComplete = phoneNumberRepository.isVerificationComplete();
            if (verificationComplete) {
                return null;
            }
        }

        // Both parts use portrait orientation, no pager transition, an action-bar back button and
        // the same skip flag; the entry part is added before the code part.
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(PhoneNumEntryFragment.class, "EnterPhoneNumberScreen")
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .param(SKIP_ALLOWED_KEY, skipAllowed)
                        .actionBarBack(true)
                        .build())

                .addPart(PartBuilder.Builder()
                        .fragment(VerifyCodeFragment.class, "SMSCodeScreen")
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .param(SKIP_ALLOWED_KEY, skipAllowed)
                        .actionBarBack(true)
                        .build())
                .addEvent(ValidationCompleteEvent.class)
                .build();
    }

    public static class ValidationCompleteEvent implements ICompleteEvent {

        public ValidationCompleteEvent() {
            // default constructor
        }

        @Override
        public void onEvent(Context context, IPlayer player, boolean playStatus) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            // playStatus true counts as success. In both branches the broadcast goes out before
            // the navigation call.
            if(playStatus) {
                Intent intent = new Intent();
                intent.setAction(VALIDATION_COMPLETE_ACTION);
                broadcastManager.sendBroadcast(intent);
                player.nav().complete();
            }
            else{
                Intent intent = new Intent();
                intent.setAction(VALIDATION_CANCELLED_ACTION);
                broadcastManager.sendBroadcast(intent);
                player.nav().cancel();
            }
        }
    }
}
