/*
 * Launches the diagnostics play in the player and supplies the dashboard card that opens it.
 * launch first installs a standard test manager on the shared diagnostics session, then builds the
 * play. It always adds the drawer extension and adds the HockeyApp plugin only when the context
 * reports a Hockey build, then starts the player. getCards builds one card tied to the
 * device-health config being ENABLED; its init callback fills in the title and icon, and its click
 * launches this feature through the hub.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.StandardTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;
import com.fenvilix.phonevalidation.R;

import java.util.List;

public class SwissArmyKnifeFeature extends com.fenvilix.healthchecker.feature.DeviceHealthFeature {


    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;

    public SwissArmyKnifeFeature(Context context) {
        super(context);
        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {

        // The test manager is set on the session before the play is built and run, so it is in
        // place when diagnostics start.
        DiagnosticsSession.get(context).setTestSessionManager(new StandardTestManager(context));

        PlayBuilder builder = new PlayBuilder();

        builder.play(new Diagnostics().getPlay(context))
                .addExtension(DrawerPlugin.class);

        // HockeyAppPlugin does work only in onResume, and only when its identifier resource is
        // non-empty.
        if (HockeyAppUtils.isHockey(context))
            builder.addExtension(HockeyAppPlugin.class);

        PlayerActivity.run(context, builder.build());
        // Always reports the launch as handled.
        return true;

    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder().add(
                new Card(context, com.fenvilix.faultcheck.generic.R.layout.diagnostics_card)
                        .aspect(ICardView.Aspect.None)
                        .is(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED)
                        .addInit(new ICallback() {
                            @Override
                            public void callback(final View itemView, final Card card) {
                                // The layout and title id come from one resource package and the
                                // icon id from another, so each lookup is null-checked and a
                                // layout missing either view is left unchanged.
                                TextView cardTitle = (TextView) itemView.findViewById(com.fenvilix.faultcheck.generic.R.id.card_subtitle);

                                if (cardTitle != null) {
                                    // A literal string, so this title is not translated through
                                    // resources.
                                    cardTitle.setText("Swiss army knife");
                                }

                                ImageView diagnosticIcon = (ImageView) itemView.findViewById(com.fenvilix.healthchecker.R.id.diagnostic_icon);
                                if (diagnosticIcon != null) {
                                    diagnosticIcon.setImageResource(com.fenvilix.healthchecker.R.drawable.swiss_army_knife);
                                    // The value 20 goes through DimensionUtils.toPx before being
                                    // applied as equal padding on all four sides.
                                    int padding = DimensionUtils.toPx(context, 20);
                                    diagnosticIcon.setPadding(padding, padding, padding, padding);
                                }
                            }
                        })
                        .addClickEvent(R.id.card_view, new ICallback() {
                            @Override
                            public void callback(View view, Card card) {
                                // Clicks go through the hub with this feature's id rather than
                                // calling launch directly.
                                Hub.getInstance(context).launch(getFeatureId());
                            }
                        })
        ).build();
    }
}
