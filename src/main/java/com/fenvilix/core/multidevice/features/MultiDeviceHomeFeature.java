/*
 * Sets up the multi-device home feature and decides what the user sees on launch. Initialisation
 * registers branded upsell cards, the dashboard scene, an ungrouped-dashboard default, debug
 * networking and a device-guide config subscriber. Launching moves registration to its home
 * checkpoint, then opens the only configured feature, a one-time priority feature, or the
 * dashboard. It also supplies the home cards and the navigation drawer contents.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCardProvider;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.deviceguides.DeviceGuideConfigEvent;
import com.fenvilix.core.deviceguides.DeviceGuideContent;
import com.fenvilix.core.deviceguides.DeviceGuideSettings;
import com.fenvilix.core.multidevice.common.cards.ActivityCards;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.core.multidevice.features.upsell.UpsellCard;
import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

public class MultiDeviceHomeFeature extends HomeFeatureBase {

    public static final String SCENE_DASHBOARD = "DASHBOARD";

    public MultiDeviceHomeFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        super.initialise();

        //brand any upsell cards
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.UPSELL_CARD, new UpsellCard());
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.REGISTER_CARD, new RegisterCard());

        //Do not use the default upsell dialog for PIN entry.
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.PIN_CARD, null);

        // The dashboard scene is stored under SCENE_DASHBOARD, so launch can fetch it with the
        // same key.
        setScene(SCENE_DASHBOARD, MyDashBoard.get());

        SharedPreferences preferences = context.getSharedPreferences("SuperheroPrefsFile", 0);

        //If nothing is set, do not group the dashboard
        if (!preferences.contains("grouped_dashboard")){
            // Checking the key first keeps any grouping value already stored in this preferences
            // file.
            settingsAdapter.setGroupedDashboard(false);
        }

        // Debug mode for the service generator is turned on only for Hockey or debug builds.
        if (HockeyAppUtils.isHockeyOrDebugBuild(context)) {
            ServiceGenerator.setDebug(true);
        }

        Hub.getInstance(context).events().subscribe(new DeviceGuideConfigEvent());
    }

    @Override
    public boolean launch(String... args) {
        // Every launch first moves the registration flow to its Home checkpoint, whichever branch
        // follows.
        RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);

        SharedPreferences preferences = context.getSharedPreferences("SuperheroPrefsFile", 0);

        int size = FeatureCollection.getInstance(context).getAllConfigFeatures().size();

        /* If there is only one config feature launch it immediately instead of taking the user
         * through the dashboard.
         */
        if (size == 1){
            launchSingleFeature(FeatureCollection.getInstance(context).getAllConfigFeatures().get(0));
            return true;
        }

        //if the config specifies a feature to be launched on startup then do so (unless it has already been launched)
        if (getPriorityLaunchFeature() != null && ! preferences.contains("default_launched")) {
            SharedPreferences.Editor e = preferences.edit();

            launchSingleFeature(getPriorityLaunchFeature());

            // The flag is written after the launch and applied asynchronously. Once it is present,
            // the priority feature is not auto-launched again, so later launches reach the
            // dashboard unless exactly one config feature exists.
            e.putBoolean("default_launched", true).apply();
            return true;
        }

        // With zero or several config features and no pending priority feature, the dashboard
        // scene is played. Every path returns true.
        DashBoardPlayer.run(context, getScene(SCENE_DASHBOARD));
        return true;
    }

    /**
     * Launches the feature by its id through the hub. On Hockey builds with a non-empty app
     * identifier, it then registers crash reporting. Dashboard launches skip this registration.
     */
    private void launchSingleFeature(IFeature feature) {
        Hub.getInstance(context).launch(feature.getFeatureId());

        if (HockeyAppUtils.isHockey(context)) {
            String APP_IDENTIFIER = context.getResources().getString(R.string.hub__app_identifier);
            if (!TextUtils.isEmpty(APP_IDENTIFIER)) {
                CrashManager.register(context, APP_IDENTIFIER);
            }
        }
    }

    @Override
    public List<ICardView> getCards() {
        // Returns a new list holding whatever the card builder produces from the activity card.
        List<ICardView> cards = new ArrayList<ICardView>();

        cards.addAll(new CardBuilder().add(ActivityCards.getCard(context)).build());

        return cards;
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        // Builds the drawer in this order: device guides when available, about, settings, support
        // help, then the version, a Tagcode label and the current tag code as separate items.
        DrawerItem.Builder builder = new DrawerItem.Builder();

        if (getDeviceGuidesItem() != null) {
            builder.add(getDeviceGuidesItem());
        }

        DrawerItem settingsItem =
                DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.common__settings), GoogleMaterial.Icon.gmd_settings);
        // The settings item opens settings with the context handed to execute, which shadows the
        // feature's own context.
        settingsItem.run(new ICommand() {
            @Override
            public void execute(Context context) {
                SettingsHelper helper = new SettingsHelper();
                helper.launch(context);
            }
        });

        return
            builder.add(AboutContent.getAbout(context))
                   .add(settingsItem)
                   .add(HelpContent.getSupportHelp(context))
                   .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__app_version) + " 1.4"))
                   .add( DrawerItem.Builder.drawerItem("Tagcode:"))
                   .add( DrawerItem.Builder.drawerItem(Hub.getSettings(context).getTagCode()))
                    .build();
    }

    protected DrawerItem getDeviceGuidesItem() {
        DeviceGuideSettings settings = new DeviceGuideSettings(context);

        // Guides appear only when enabled and a guides URL is set. A null result tells
        // getDrawerItems to leave the item out.
        if (settings.isDeviceGuidesEnabled() && !TextUtils.isEmpty(settings.getGuidesUrl())) {
            return DeviceGuideContent.getDeviceGuide(context);
        }
        return null;
    }

    //To be overriden by subclasses if something else should be launched
    protected IFeature getPriorityLaunchFeature() {
        return null;
    }
}
