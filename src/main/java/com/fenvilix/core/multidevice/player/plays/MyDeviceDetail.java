/*
 * Builds the detail play for one device: a single card fragment part titled with the device name.
 * The part carries the device under DEVICE and a card source that yields the lock and unlock
 * actions card. The device must be supplied through dto before getPlay is called, or getPlay
 * returns null.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;

import com.fenvilix.core.multidevice.player.cards.DeviceActions;
import com.fenvilix.core.multidevice.player.plugins.DeviceDetailPlugin;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

import java.util.List;

public class MyDeviceDetail implements IPlay {

    public static final String DEVICE = "DEVICE";



    /**
     * Set by dto; the card source reads it when its cards are built.
     */
    Device device;
     public MyDeviceDetail() {

    }


    /**
     * Returns this, so the call can be chained straight into getPlay.
     */
    public MyDeviceDetail dto(Device device) {
        this.device = device;
        return this;
    }

    @Override
    public Play getPlay(Context context) {
        return getDevicePlay();
    }



    protected Play getDevicePlay() {

        if (this.device  == null) {
            return null;
        }

        PlayBuilder playBuilder = PlayBuilder.Builder();

        // CARDS receives a card source, not built cards; its card is created from the device when
        // its getCards runs.
        PartBuilder builder = PartBuilder.Builder()
                .add(CardFragment.class)
                .param("CARDS", this.getCards())
                .param(DEVICE, device)
                .title(device.name)
                .actionBarBack(true)
                .padActionBar(false)
                .extension(DeviceDetailPlugin.class);

        playBuilder.addPart(builder.build());

        // This play gives the action bar a transparent colour.
        return playBuilder
                .actionBarColorRes(R.color.transparent)
                .build();
    }


    protected ICards getCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();

                ICardView v = new DeviceActions().getCard(context, device);
                builder.add(v);
                return builder.build();
            }
        };
    }



}
