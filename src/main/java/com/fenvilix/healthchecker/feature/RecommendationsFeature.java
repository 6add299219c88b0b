/*
 * Starts the recommendations flow and provides its cards. `initialise` subscribes a config
 * listener to hub events. `launch` picks one of two plays from `RecommendationsFlow`: the default
 * play when there are no arguments, or a variant when the first argument marks it as invoked from
 * FaultCheck. The card click first tries registration/upsell and otherwise launches this feature
 * through the hub, which arrives here with no arguments.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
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
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.config.RecommendationsConfigListener;
import com.fenvilix.healthchecker.recommendations.flows.RecommendationsFlow;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;

/**
 * The main Feature for getting the Recommendations Flow to kick off. Also
 * responsible for listening to the recommendations config.
 */
public class RecommendationsFeature extends ConfigFeatureBase {

    /** The feature ID. */
    public static String ID = ConfigFeature.Recommendations.toString();

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public RecommendationsFeature(final Context context) {

        super(context);
    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(new RecommendationsConfigListener());
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Recommendations;
    }

    @Override
    public String getPageTitle() {

        return ID;
    }

    @Override
    public boolean launch(final String... args) {

        PlayBuilder playBuilder = new PlayBuilder();

        // Example: no arguments gives the standard play. An argument of "invoked_by_fault_check"
        // matches regardless of case and gives the FaultCheck variant. Any other first argument
        // adds nothing, so `hasParts` is false and the method returns false.
        if ((args == null) || (args.length == 0)) {
            playBuilder.play((new RecommendationsFlow()).getPlay(context));
        } else if (args[0].equalsIgnoreCase("INVOKED_BY_FAULT_CHECK")) {
            playBuilder.play((new RecommendationsFlow()).getPlayInvokedByFaultcheck(context));
        }

        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
            return true;
        }

        return false;
    }

    @Override
    public List<ICardView> getCards() {

        CardBuilder cardBuilder = new CardBuilder();

        cardBuilder.add(new Card(context, R.layout.recommendations_card).aspect(ICardView.Aspect.None).enabled(new IEvaluate() {
            @Override
            public boolean evaluate(final Card card) {

                // Any state other than `DISABLED` leaves the card enabled. It is re-read through
                // `DiagnosticsSettingsAdapter` on every evaluation.
                ConfigFeatureState featureState = new DiagnosticsSettingsAdapter(card.getContext()).getFeatureState(ConfigFeature.Recommendations);
                return (featureState != ConfigFeatureState.DISABLED);
            }
        }).addClickEvent(R.id.card_view, new ICallback() {
            @Override
            public void callback(final View view, final Card card) {

                // Only when no registration or upsell screen was opened does the click launch this
                // feature.
                boolean launched = UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.Recommendations);
                if (!launched) {
                    Hub.getInstance(context).launch(getFeatureId());
                }
            }
        }));

        return cardBuilder.build();
    }

    @Override
    public List<ICardView> getSummaryCards() {
        CardBuilder cardBuilder = new CardBuilder();
        String subtitle1 = context.getString(R.string.health_checker__not_registered);
        String subtitle2 = context.getString(R.string.health_checker__not_protected);

        // The title is a literal string here, not a resource. Both summary cards share it, with
        // the register card using the not-registered subtitle and the upsell card the
        // not-protected one.
        cardBuilder.add(new SummaryUpsellCards("Recommendations", subtitle1, R.drawable.ic_diagnostics_card, context).getRegisterSummaryCard(ConfigFeature.Recommendations))
                .add(new SummaryUpsellCards("Recommendations", subtitle2, R.drawable.ic_diagnostics_card, context).getUpsellSummaryCard(ConfigFeature.Recommendations));
        return cardBuilder.build();
    }

    @Override
    public void shutDown() {
    }


}
