/*
 * Builds the list card for one device: a coloured initials button, the name, how long ago the
 * device was last seen, and a details line filled in by a card task. The init callback sets up the
 * fixed parts and binds both the icon and the whole card to open the device detail play. The
 * task's compute produces an HTML string from getDeviceDetails, and refresh renders it into the
 * details view. getDeviceDetails and getColor are static helpers that keep no state.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.multidevice.player.plays.MyDeviceDetail;
import com.fenvilix.core.multidevice.utils.GetTime;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;

import java.util.Random;

public class DeviceCard {

    public DeviceCard() {
    }

    public ICardView getCard(Context context, final Device device) {
        return new Card(context, R.layout.device_view_card)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View cardView, Card card) {

                        Context context = cardView.getContext();
                        // Stays empty when the device is not the user's own and has no usable
                        // name, which leaves the icon blank.
                        String initials = "";

                        // The user's own device shows a fixed label instead of initials.
                        if(device.myDevice) {
                            initials = context.getString(com.fenvilix.R.string.common__me);
                        }else if(device.name != null && !TextUtils.isEmpty(device.name.trim())){
                            // Splits the trimmed name on runs of whitespace, so every part is
                            // non-empty.
                            String[] names = device.name.trim().split("\\s+");
                            // Takes the first letter of the first two words: "ada lovelace king"
                            // gives "a l", which is upper-cased to "A L" below. A single word
                            // gives one letter.
                            initials = ""+ names[0].charAt(0);
                            if (names.length>1){
                                initials = initials + " "+ names[1].charAt(0);
                            }
                        }
                        FlatButton deviceIcon = (FlatButton) cardView.findViewById(R.id.device_icon);
                        deviceIcon.setText(initials.toUpperCase());
                        // SRC_IN tints the background drawable with the colour while keeping its
                        // shape. getColor is called again on each run of this callback, so the
                        // colour can differ between runs.
                        deviceIcon.getBackground().setColorFilter(getColor(), PorterDuff.Mode.SRC_IN);
                        deviceIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDevice(view.getContext(), device);
                            }
                        });

                        TextView deviceName = (TextView) cardView.findViewById(R.id.device_name);
                        deviceName.setText(device.name);

                        final TextView deviceStatus = (TextView) cardView.findViewById(R.id.device_status);
                        // A device never seen shows no status.
                        deviceStatus.setText(device.lastSeen == null ? "" : GetTime.getTimeAgo(device.lastSeen.getTime()));

                        // Tapping anywhere on the card opens the same detail screen as tapping the
                        // icon.
                        cardView.setClickable(true);
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDevice(view.getContext(), device);
                            }
                        });


                    }
                }).task(new ICardTask<String>() {
                    @Override
                    public String compute(Context context) {

                     return getDeviceDetails(context, device );
                    }

                    @Override
                    public void refresh(Context context, View cardView, String data) {

                        TextView deviceDetails = (TextView) cardView.findViewById(R.id.device_details);

                        // data is the HTML built by getDeviceDetails, so it is parsed rather than
                        // set as plain text.
                        deviceDetails.setText( HtmlUtils.fromHtml(context,data));

                    }
                },0);
    }

    /**
     * Returns the model number, when the device data has a model, followed by a red bold expired
     * notice when the subscription has ended.
     */
    public static String getDeviceDetails(Context context, Device device){
        DeviceDTO deviceDTO = device.getData();
        StringBuilder sb = new StringBuilder();

        ModelDTO model = deviceDTO.getModel();
        if(model !=null ){
            sb.append(model.getModelNumber());
        }

        long expiryTime = Hub.getSettings(context).getSubscriptionExpiry();
        long nowTime = System.currentTimeMillis();
        // An expiry of 0 counts as no expiry. With expiry 1,000 and now 2,000 the notice is added;
        // with expiry 3,000 and now 2,000 it is not.
        if(expiryTime != 0 && expiryTime < nowTime) {
            sb.append("<br/><br/><font color='red'><b>").append(context.getString(com.fenvilix.R.string.common__expired)).append("</b></front>");
        }


        return  sb.toString();
    }

    /**
     * Picks a colour from nextInt(4), which yields 0 to 3: 0 gives blue, 1 magenta, 3 dark grey,
     * and 2 falls through to the default gray.
     */
    public static int getColor(){

        Random generator = new Random();
        switch (generator.nextInt(4)){
            case 0:
                return Color.BLUE;
            case 1:
                return Color.MAGENTA;
            case 3:
                return Color.DKGRAY;
            case 4:
                return Color.RED;
            default:
                return Color.GRAY;
        }



    }


    /**
     * Opens the detail play for this device in PlayerActivity.
     */
    void showDevice(Context context, Device device){
        PlayerActivity.run(context , new MyDeviceDetail().dto(device).getPlay(context));
    }
}
