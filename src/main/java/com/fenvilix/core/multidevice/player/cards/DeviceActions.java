/*
 * Builds a single-row card with lock and unlock buttons for one device, and sends the matching
 * command to that device's tag code when a button is tapped. getCard stores the device in a field,
 * and the click listeners read that field at tap time. So getCard must run before any tap, and a
 * later call on the same instance retargets both buttons. Each command shows a sending snackbar,
 * posts through SendDeviceCommandService, then reports success or failure in another snackbar.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.core.v5.SendDeviceCommandService;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceActions {

    /**
     * Set by getCard and read by the button listeners when they are clicked, not when they are
     * attached.
     */
    Device device;

    public DeviceActions() {
    }

    public ICardView getCard(Context context, Device device) {
        this.device = device;
        return new Card(context, R.layout.device_action_card)
                .aspect(ICardView.Aspect.None)
                .singleRow(true)
                .inset(Inset.getDefault(context))
                .theme(Theme.THEME_NONE)
                .addInit(initCard());
    }

    /**
     * Wires the buttons after the layout is inflated. A missing button is skipped, so a layout
     * with only one of them still works.
     */
    private ICallback initCard() {
        return new ICallback() {
            @Override
            public void callback(View cardView, Card card) {
                Button lock = (Button) cardView.findViewById(R.id.lock_button);
                if (lock != null) {
                    lock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The root view is passed so executeCommand can find the window's
                            // content frame to anchor the snackbar.
                            executeCommand(v.getRootView(), device.tagCode, "LOCK");
                        }
                    });
                }
                Button unlock = (Button) cardView.findViewById(R.id.unlock_button);
                if (unlock != null) {
                    unlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeCommand(v.getRootView(), device.tagCode, "UNLOCK");
                        }
                    });
                }
            }

        };
    }


    /**
     * Sends command for tagCode and reports progress with snackbars anchored on the
     * android.R.id.content view found under view.
     */
    private void executeCommand(View view, String tagCode, String command) {

        // The network callback holds only a weak reference, so a pending request does not keep the
        // view alive. If the view has been collected by the time the reply arrives, no result
        // snackbar is shown.
        final WeakReference<View> weakV = new WeakReference<View>(view);

        CommandDTO dto = new CommandDTO();
        dto.setCommand(command);

        SnackBarProvider.showSnackBar(view.findViewById(android.R.id.content), view.getContext().getString(com.fenvilix.R.string.common__command_sending));

        new SendDeviceCommandService(view.getContext()).post(tagCode, dto, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        View v = weakV.get();
                        if (v != null) {
                            SnackBarProvider.showSnackBar(v.findViewById(android.R.id.content), v.getContext().getString(com.fenvilix.R.string.common__command_sent));
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        View v = weakV.get();
                        if (v != null) {

                            // The failure message stays on screen until dismissed, unlike the
                            // sending and sent messages, so the user closes it with the action
                            // added below.
                            final Snackbar snackBar = SnackBarProvider.createSnackBar(v.findViewById(android.R.id.content), v.getContext().getString(com.fenvilix.R.string.common__command_failed), Snackbar.LENGTH_INDEFINITE);

                            snackBar.setAction(v.getContext().getText(com.fenvilix.R.string.common__close), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    snackBar.dismiss();
                                }
                            }).show();
                        }
                    }
                }

        );

    }


}
