/*
 * Assembles the home dashboard play from up to two parts. The first is a portrait, non-swipeable
 * part holding the cards of every titled feature page. When the multidevice_device_list resource
 * is true, a second, swipeable part lists the user's other devices. Device cards come from the
 * local device store with the current device removed by tag code, and an empty-state card stands
 * in when none remain. The play stores RefreshDashboardSetCheckPoint under REFRESH_KEY, and
 * getAllSummaryCards is a separate static source that puts registration summaries first.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.multidevice.common.cards.MyDevicesEmptyCard;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.player.cards.DeviceCard;
import com.fenvilix.core.multidevice.player.plugins.RefreshDevicesPlugin;
import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.List;

public class MyDashBoard implements IPlay {

    @Override
    public Play getPlay(Context context) {
        boolean deviceList = context.getResources().getBoolean(R.bool.multidevice_device_list);

        PlayBuilder builder = new PlayBuilder();
        builder.addPart(CardFragment.Builder()
                .cards(getAllCards())
                .title(context.getString(com.fenvilix.phonevalidation.R.string.hub__app_name))
                .orientation(Orientation.Portrait)
                .swipeable(false)
                .extension(RefreshDashBoardPlugin.class)
                .build());

        if (deviceList) {   // bool multidevice_device_list
            builder.addPart(CardFragment.Builder()
                    .cards(getDeviceCards())
                    .title(context.getString(com.fenvilix.R.string.common__my_devices))
                    .orientation(Orientation.Portrait)
                    .padActionBar(false)
                    .swipeable(true)
                    .extension(RefreshDevicesPlugin.class)
                    .build());
        }

        // The HockeyApp plugin is added only when HockeyAppUtils reports true for this context.
        if (HockeyAppUtils.isHockey(context)) {
            builder.addExtension(HockeyAppPlugin.class);
        }

        return builder
                .screenName("MyDashboard")
                .title(context.getString(com.fenvilix.phonevalidation.R.string.hub__app_name))
                .actionBarColorRes(com.fenvilix.phonevalidation.R.color.action_bar_background)
                .addExtension(DrawerPlugin.class)
                .addExtension(DashboardPlugin.class)
                .addParam("REFRESH_KEY", RefreshDashboardSetCheckPoint.class)
                .padActionBar(true)
                .build();
    }

    /**
     * Cards are built when getCards runs, so each call reads the current device list from the
     * database.
     */
    private ICards getDeviceCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {

                List<ICardView> cards = new ArrayList<ICardView>();
                List<Device> devices = getDevices(context);
                for (Device device : devices) {
                    cards.add(new DeviceCard().getCard(context, device));
                }
                // With no other devices the part still shows one card, the empty-state card.
                if (cards.isEmpty()) {
                    cards.add(new MyDevicesEmptyCard().getEmptyCard(context));
                }
                return cards;
            }
        };
    }

    /**
     * Collects cards from all feature pages, skipping any page whose title is empty.
     */
    private ICards getAllCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();
                FeatureCollection fc = FeatureCollection.getInstance(context);
                List<IPage> pages = fc.getAllPages(null);
                for (IPage page : pages) {
                    if (TextUtils.isEmpty(page.getPageTitle()))
                        continue;
                    else
                        builder.add(page.getCards());
                }
                return builder.build();
            }
        };
    }


    /**
     * Gathers summary cards from every page that has them, in page order, except that the
     * Registration page's cards are inserted at the front. With pages A, Registration and B this
     * gives Registration, A, B.
     */
    public static ICards getAllSummaryCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                List<ICardView> cards = new ArrayList<ICardView>();
                FeatureCollection fc = FeatureCollection.getInstance(context);
                List<IPage> pages = fc.getAllPages(null);
                for (IPage page : pages) {
                    List<ICardView> summaryCards = page.getSummaryCards();
                    if (summaryCards != null) {
                        if (page.getPageTitle().contentEquals("Registration")) {
                            cards.addAll(0, summaryCards);
                        } else {
                            cards.addAll(summaryCards);
                        }
                    }
                }

                // When no page supplies a summary, a single set-up-complete card with the app name
                // and a no-activity message is returned, so the list always has at least one card.
                if(cards.size() == 0){

                    cards.add(new SummaryCard(context)
                                    .title(context.getString(com.fenvilix.R.string.app_name))
                                    .body(context.getString(com.fenvilix.healthchecker.R.string.common__no_activity))
                                    .notifColor(com.fenvilix.phonevalidation.R.color.ordinary_notif_color)
                                    .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                                    .image(R.drawable.ic_launcher)
                    );

                }
                return cards;

            }
        };
    }

    /**
     * Loads devices via getDevices(0) and removes the first one whose tag code equals the stored
     * tag code, so the current device is not listed among the user's other devices.
     */
    private List<Device> getDevices(Context context) {
        DeviceDao deviceDB = new DeviceDao(context);
        List<Device> devices = deviceDB.getDevices(0);

        int index = 0;
        String tagCode = Hub.getSettings(context).getTagCode();
        // index tracks the list position of device. It also counts devices with an empty tag code,
        // which are skipped and never matched.
        for (Device device : devices) {
            if (TextUtils.isEmpty(device.tagCode)) {
                index++;
                continue;
            }
            if (device.tagCode.equals(tagCode)) {
                devices.remove(index);
                // Leaving the loop right after remove means the for-each iterator is not advanced
                // over a list that has just changed, and at most one device is removed.
                break;
            }
            index++;
        }
        return devices;
    }

    public static IPlay get(){
            return new MyDashBoard();
    }


    /**
     * Refresh entry for the dashboard. It marks registration as having reached Home, switches off
     * the marketing and location reminders for consents already given, and returns a freshly built
     * dashboard play.
     */
    public static class RefreshDashboardSetCheckPoint implements IPlay {
        @Override
        public Play getPlay(Context context) {
            RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);

            if(Hub.getSettings(context).getMarketingConsent()) {
                new Reminders(context).setReminder("MARKETING", false);
            }
            if(Hub.getSettings(context).getLocationAgreed()) {
                new Reminders(context).setReminder("LOCATION", false);
            }
            return MyDashBoard.get().getPlay(context);
        }

    }

}
