/*
 * Runs the FaultCheck flow and supplies the cards that let a user open it. `initialise` subscribes
 * a config parser to hub events, then starts fetching fault codes and requesting the remote test
 * configuration for the device's tag code. `launch` installs a FaultCheck test manager into the
 * shared diagnostics session, records whether location permission is held, and starts the
 * fault-check play in the player. The card's click handler routes through registration/upsell
 * first and otherwise launches this feature via the hub, which calls back into `launch` with no
 * arguments.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckTestsPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckTestConfigManager;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCodesWS;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.FaultCheckConfigParser;

import java.util.List;

/**
 * This is the main class for FaultCheck operation. It is called when the
 * corresponding card is clicked.
 * <p/>
 * <p/>
 * This feature is also responsible for initialising the Web Services
 * FaultCodesWS and the Listener where the configuration is received.
 * <p/>
 */

public class FaultCheckFeature extends ConfigFeatureBase {

    private static final String ID = ConfigFeature.FaultCheck.toString();

    /**
     * Constructor.
     *
     * @param context
     *            The context
     */
    public FaultCheckFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        // The subscription is made before the web-service requests below, so the parser is already
        // listening for config events when they are issued.
        Hub.getInstance(context).events().subscribe(new FaultCheckConfigParser());
        FaultCodesWS faultCodeWs = new FaultCodesWS(context);
        // Get the fault codes.
        faultCodeWs.fetchFaultCodes();
        // Pull new FaultCheck Test Config if it exists
        FaultCheckTestConfigManager configManager = FaultCheckTestConfigManager.getInstance(context.getApplicationContext());
        // The tag code comes from the hub settings. The configuration request is made through the
        // application context, so the manager does not hold on to this feature's context.
        configManager.requestTestConfig(Hub.getSettings(context).getTagCode());
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.FaultCheck;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public void shutDown() {

    }

    @Override
    public String getPageTitle() {
        return ID;
    }

    @Override
    public boolean launch(String... args) {

        FaultCheckTestsPrefs prefs = new FaultCheckTestsPrefs(context);

        // A missing test configuration is only logged. The flow is still launched, so the play has
        // to cope with config that has not been retrieved.
        if (!prefs.getConfigsRetrieved()) {
            Log.d("JM_LOG", "Could not get test config information");
        }

        // This replaces whatever test manager the shared session held, so later diagnostics steps
        // in this flow use FaultCheck's manager. It must happen before the play is built and run.
        DiagnosticsSession.get(context).setTestSessionManager(new FaultCheckTestManager(context));

        if (PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_LOCATION_PERMISSION_GRANTED);
        } else {
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_LOCATION_PERMISSION_DENIED);
        }

        PlayBuilder playBuilder = new PlayBuilder();

        // Only a launch with no arguments builds the play. Any argument leaves the builder empty,
        // and the method returns false without starting the player.
        if ((args == null) || (args.length == 0)) {
            playBuilder.play((new FaultCheckPlay()).getPlay(context));
        }

        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
            return true;
        }

        return false;
    }

    @Override
    public List<ICardView> getCards() {
        CardBuilder builder = new CardBuilder();
        // The card counts as enabled for every feature state except `DISABLED`. The state is read
        // through `DiagnosticsSettingsAdapter` each time the card is evaluated.
        builder.add(new Card(context, R.layout.faultcheck_card).aspect(ICardView.Aspect.None).enabled(new IEvaluate() {
            @Override
            public boolean evaluate(Card card) {
                ConfigFeatureState featureState = new DiagnosticsSettingsAdapter(card.getContext()).getFeatureState(ConfigFeature.FaultCheck);
                return featureState != ConfigFeatureState.DISABLED;
            }
        }).addClickEvent(R.id.card_view, new ICallback() {
            @Override
            public void callback(View view, Card card) {

                // `launchRegOrUpsell` reports whether it opened a registration or upsell screen.
                // Only when it returns false does the click launch this feature.
                boolean launched = UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.FaultCheck);
                if (!launched) {
                    Hub.getInstance(context).launch(getFeatureId());
                }
            }
        }));

        return builder.build();

    }

    @Override
    public List<ICardView> getSummaryCards() {
        CardBuilder cardBuilder = new CardBuilder();

        String title = context.getString(R.string.fault_check__card_title);
        String subtitle1 = context.getString(R.string.health_checker__not_registered);
        String subtitle2 = context.getString(R.string.health_checker__not_protected);

        // Two summary cards share the same title and icon. The register card uses the
        // not-registered subtitle and the upsell card uses the not-protected subtitle.
        cardBuilder.add(new SummaryUpsellCards(title, subtitle1, R.drawable.ic_diagnostics_card, context)
                .getRegisterSummaryCard(ConfigFeature.FaultCheck))
                .add(new SummaryUpsellCards(title, subtitle2, R.drawable.ic_diagnostics_card, context)
                .getUpsellSummaryCard(ConfigFeature.FaultCheck));

        return cardBuilder.build();

    }

}
