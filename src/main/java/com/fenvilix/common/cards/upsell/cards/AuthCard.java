/*
 * Builds the second face of a feature upsell card, enabled only while the UpsellState for that
 * feature is in AUTH_VIEW. The upsell type in the settings, read once when the card is built,
 * picks the layout and submit action: AUTH uses the auth layout and
 * UpsellRegister.runRegisterAppUpgrade, and any other type uses the text layout and runGetConfig.
 * The state key is "UPSELL_" plus the feature, the same key UpsellCard uses, so UpsellCard's
 * upgrade button and this card's cancel button move the state between the two views, each followed
 * by a redraw event.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellRegister;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class AuthCard implements IUpsellCard
{
    @Override
    public ICardView getCard(final Context context, final String title, final String featureName, final String body, final String icoText, final ConfigFeature configFeature)
    {
        Card card;
        // If the upsell card type in the settings is set to auth, use the auth card layout and register on submit
        if(Hub.getSettings(context).getUpsellCardType().equals(UpsellType.AUTH))
        {
             // The enabled rule and the cancel handler cast getState() to UpsellState, which holds
             // only because the state is registered with that class here.
             card = new Card(context, R.layout.upsell_auth_card).
                        theme(Theme.THEME_CARD_BACK).
                        state(UpsellState.class, "UPSELL_" + configFeature, new UpsellState()).
                        enabled(new IEvaluate()
                        {
                            @Override
                            public boolean evaluate(Card card)
                            {
                                UpsellState upsellState = (UpsellState) card.getState();
                                // True only in AUTH_VIEW, which UpsellCard's upgrade button sets
                                // and the cancel button below clears.
                                return upsellState.cardView == UpsellState.CardView.AUTH_VIEW;
                            }
                        }).
                        addClickEvent(R.id.submitButton, new ICallback()
                        {
                            @Override
                            public void callback(View view, Card card) {
                                // A new UpsellRegister is made on each click and is handed the
                                // card rather than the view.
                                new UpsellRegister().runRegisterAppUpgrade(card);
                            }
                        });
        }
        // otherwise use the text entry layout and fetch the config on submit
        else
        {
            card = new Card(context, R.layout.upsell_text_card).
                        theme(Theme.THEME_CARD_BACK).
                        state(UpsellState.class, "UPSELL_" + configFeature, new UpsellState()).
                        enabled(new IEvaluate()
                        {
                            @Override
                            public boolean evaluate(Card card)
                            {
                                UpsellState upsellState = (UpsellState) card.getState();
                                return upsellState.cardView == UpsellState.CardView.AUTH_VIEW;
                            }
                        }).
                        addClickEvent(R.id.submitButton, new ICallback()
                        {
                            @Override
                            public void callback(View view, Card card)
                            {
                                // Apart from the layout, this branch differs from the auth branch
                                // only here, fetching the config instead of running the upgrade
                                // registration.
                                new UpsellRegister().runGetConfig(card);
                            }
                        });

        }

        // Init and cancel handling are added after the branch so both layouts share them; each
        // layout must therefore contain title, info, profileSwitcher and cancelButton views, or
        // the casts and setters below fail.
        return card.
                addInit(new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // set upsell title with feature name
                        TextView titleView = (TextView)view.findViewById(R.id.title);
                        // The heading shows featureName, not the title argument.
                        titleView.setText(featureName);

                        // set upsell info description with the feature name
                        String description = view.getContext().getString(R.string.common__upsell_info).replace("${feature}", featureName);
                        TextView infoView = (TextView)view.findViewById(R.id.info);
                        infoView.setText(description);

                        // show the first child of the profile switcher
                        ViewSwitcher profileSwitcher = (ViewSwitcher)view.findViewById(R.id.profileSwitcher);
                        // Child 0 is shown on every init, so whatever child was left showing
                        // earlier is reset.
                        profileSwitcher.setDisplayedChild(0);
                    }
                }).
                addClickEvent(R.id.cancelButton, new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        UpsellState upsellState = (UpsellState) card.getState();
                        // Switching back to UPSELL_VIEW turns this card's enabled rule false and
                        // UpsellCard's true, since both read the same key.
                        upsellState.cardView = UpsellState.CardView.UPSELL_VIEW;
                        card.setState(upsellState);

                        // The state is saved first so that anything redrawn in response to this
                        // event reads the new view value.
                        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, ConfigFeature configFeature)
    {
        // No summary card is offered for this upsell type; callers get null.
        return null;
    }
}
