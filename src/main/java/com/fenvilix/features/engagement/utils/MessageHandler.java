/*
 * Turns a message's action into a play and launches it. The action is uppercased and routed three
 * ways. MARKT goes home when a home feature exists, and otherwise opens a web-view play of the
 * marketing URL. LEASE launches a nagging or full-screen scene through MessagePlayer, unless its
 * display type is LOCKED. Any other action plays the scene named by the action and sub-action.
 * LeaseMessageComplete is registered on lease plays; it stops the player and marks the stored
 * message read.
 */
package com.fenvilix.features.engagement.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.WebView;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.features.engagement.MessagePlayer;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.CompleteEvent;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * The `MessageHandler` takes message actions and connects them to the Play system
 */
public class MessageHandler {

    /**
     * Package-private; reached through MessageUtils.showMessage after the OPENED event is
     * recorded.
     */
    void handleAction(Context context, Message message) {
        PlayBuilder builder = PlayBuilder.Builder();
        switch (message.action.toUpperCase()) {
            case "MARKT":
                // When a home feature is registered, the hub goes home and no play is built or
                // launched.
                if (FeatureCollection.getInstance(context).getFeature(HomeFeatureBase.ID) != null) {
                    Hub.getInstance(context).goHome();
                    return;
                } else {
                    builder
                            .addEvent(CompleteEvent.class)
                            .addParts(WebView.getPlay(message.title, MessageUtils.getMarketingUrl(context, message), true));
                }
                break;

            case "LEASE":
                // Display type is compared case-insensitively; LOCKED lease messages launch
                // nothing from here.
                if (message.displayType.toUpperCase().equals("LOCKED")) {
                    return;

                } else {
                    // Priority 1 picks the NAGGING_MESSAGE scene and any other priority, such as 0
                    // or 2, picks FULL_SCREEN_MESSAGE. The message itself is passed as the
                    // "message" param so LeaseMessageComplete can find it later.
                    builder
                            .play(message.priority == 1 ? Hub.getInstance(context).getScene("Engagement", "NAGGING_MESSAGE") : Hub.getInstance(context).getScene("Engagement", "FULL_SCREEN_MESSAGE"))
                            .addParam("TITLE", message.title)
                            .addParam("BODY", message.body)
                            .addParam("message", message)
                            .addEvent(LeaseMessageComplete.class)
                            .closeIcon(GoogleMaterial.Icon.gmd_close);

                    // Lease plays run through MessagePlayer rather than PlayerActivity, and the
                    // return below skips the shared launch at the end.
                    if (builder.hasParts()) {
                        MessagePlayer.run(MessagePlayer.class, context, builder.build());
                    }
                }

                return;

            default:
                // A null or empty sub-action defaults to START, so action A with no sub-action
                // plays scene (A, START); the action is looked up as stored, not uppercased.
                String subAction = TextUtils.isEmpty(message.subAction) ? "START" : message.subAction;
                builder
                        .addEvent(CompleteEvent.class)
                        .play(Hub.getInstance(context).getScene(message.action, subAction));
        }

        builder.closeIcon(GoogleMaterial.Icon.gmd_close);
        // If the scene lookup added no parts, no activity is started.
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
        }
    }

    /**
     * Called when the play completes
     */
    public static class LeaseMessageComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean cancelled) {
            // The player is stopped and the message marked read whether the play was cancelled or
            // completed, since cancelled is not checked.
            player.stop();

            Message message = (Message) player.getConfig().getParams().get("message");
            if (message != null) {
                message.read = true;
                (new MessageDao(context)).update(message);
            }
        }
    }
}
