/*
 * Plugs the engagement feature into the hub. On initialise it registers two full-screen message
 * scenes, subscribes its event and push handlers to the hub's event bus and registers a screen-on
 * receiver; shutDown removes the subscriptions and the receiver. It also supplies the home tab
 * title, the cards built by EngagementCards and a settings page with a marketing-consent switch.
 */
package com.fenvilix.features.engagement;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingBuilder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.engagement.push.PushHandler;
import com.fenvilix.features.engagement.settings.MarketingConsentBinder;
import com.fenvilix.features.engagement.ui.cards.EngagementCards;
import com.fenvilix.features.engagement.ui.plays.FullScreenMessage;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

public class EngagementFeature extends FeatureBase
{
    public final static String ID = "Engagement";
    /**
     * Notification uses this key to attach the Message to the intents of its actions.
     */
    public final static String MESSAGE_KEY = "Message"; // Intent parameter key.

    public static final String SCENE_FULL_SCREEN_MESSAGE = "FULL_SCREEN_MESSAGE";
    public static final String SCENE_NAGGING_MESSAGE = "NAGGING_MESSAGE";
    //region data
    private EngagementEvent notificationEvent = new EngagementEvent();
    private PushHandler pushHandler = new PushHandler();
    private android.content.BroadcastReceiver screenOnReceiver = new com.fenvilix.features.engagement.receivers.ScreenOnReceiver();
    //endregion

    public EngagementFeature(Context context)
    {
        super(context);
    }

    @Override
    public String getPageTitle()
    {
        return context.getString(R.string.hub__home_tab);
    }

    @Override
    public void initialise()
    {
        setSceneIfNotPresent(SCENE_FULL_SCREEN_MESSAGE, new FullScreenMessage());
        // Each of the two scene keys gets its own FullScreenMessage instance.
        setSceneIfNotPresent(SCENE_NAGGING_MESSAGE, new FullScreenMessage());

        // The subscriptions hold these field instances, so shutDown must unsubscribe the same
        // objects.
        Hub.getInstance(context).events().subscribe(notificationEvent).subscribe(pushHandler);
        // Screen-on is sent only to receivers registered at run time.
        context.getApplicationContext().registerReceiver(screenOnReceiver, new android.content.IntentFilter(android.content.Intent.ACTION_SCREEN_ON));

        settingsAdapter.setMessageProtocolVersion(context.getResources().getInteger(R.integer.message_protocol_version));
    }

    @Override
    public void shutDown()
    {
        Hub.getInstance(context).events().unSubscribe(notificationEvent).unSubscribe(pushHandler);
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so shutDown is valid only after initialise and only once per registration.
        context.getApplicationContext().unregisterReceiver(screenOnReceiver);
    }

    @Override
    public List<ICardView> getCards()
    {
        return new EngagementCards().getCards(context);
    }

    @Override
    public String getFeatureId()
    {
        return ID;
    }

    @Override
    public ArrayList<Setting> getFeatureSettings()
    {
        Setting s = new Setting(R.xml.pref_engagement);

        // This resource flag only hides or shows the consent item; the item is added in both
        // cases.
        boolean showMarketingPermissions = context.getResources().getBoolean(R.bool.show_engagement_setting);

        s.addItem(new SettingItem().key("MARKETING_CONSENT").preferenceType(Boolean.class)
                .keyType(Boolean.class).visible(showMarketingPermissions)
                .binder(new MarketingConsentBinder()));

        return new SettingBuilder().add(s).build();

    }
}
