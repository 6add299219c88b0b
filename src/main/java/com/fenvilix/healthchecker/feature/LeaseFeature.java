/*
 * Runs the lease flow. On `initialise` it subscribes a config parser to hub events. On `launch`
 * with no arguments it installs a lease test manager in the shared diagnostics session and plays
 * `LeaseFlow`. Its card is enabled unless the hub settings mark the Lease feature `DISABLED`, and
 * a click launches the feature directly through the hub.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
import com.fenvilix.healthchecker.lease.LeaseFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.state.config.LeaseConfigParser;

import java.util.List;

public class LeaseFeature extends ConfigFeatureBase {

    private static final String TAG = "LeaseFeature";

    public static final String ID = ConfigFeature.Lease.toString();

    public LeaseFeature(Context context) {
        super(context);

    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(new LeaseConfigParser());
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Lease;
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
        // The test manager is replaced before the arguments are checked, so even a launch with
        // arguments that ends up returning false leaves the session holding the lease manager.
        DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));

        PlayBuilder playBuilder = new PlayBuilder();

        if ((args == null) || (args.length == 0)) {
            playBuilder.play((new LeaseFlow()).getPlay(context));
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

        builder.add(new Card(context, R.layout.diagnostics_card).aspect(ICardView.Aspect.None).enabled(new IEvaluate() {
            @Override
            public boolean evaluate(Card card) {
                // The state is read straight from the hub settings rather than through
                // `DiagnosticsSettingsAdapter`, which the other cards use.
                ConfigFeatureState featureState = Hub.getSettings(context).getFeatureState(ConfigFeature.Lease);
                return (featureState != ConfigFeatureState.DISABLED);
            }
        }).addInit(new ICallback() {
            @Override
            public void callback(View view, Card card) {
                // The shared diagnostics card layout is reused here. The subtitle is overwritten
                // only when the layout actually contains that view.
                TextView subTitle = (TextView) view.findViewById(R.id.card_subtitle);
                if (subTitle != null) {
                    subTitle.setText(context.getString(R.string.lease__lease_flow));
                }
            }
        }).addClickEvent(R.id.card_view, new ICallback() {
            @Override
            public void callback(View view, Card card) {
                // There is no registration or upsell check here, unlike the other cards. A click
                // always launches the feature, and the hub calls `launch` with no arguments.
                Hub.getInstance(context).launch(getFeatureId());
            }
        }));

        return builder.build();
    }

    @Override
    public List<ICardView> getSummaryCards() {
        return null;
    }


}
