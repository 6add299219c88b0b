/*
 * Builds upsell cards for a feature. Both views keep an UpsellState stored under the key "UPSELL_"
 * plus the feature, and are shown only while that state is in UPSELL_VIEW. A click first tries
 * RegistrationFlow at the Upsell checkpoint. When run returns false, the state switches to
 * AUTH_VIEW and an IRedrawEvent is raised, after which the enabled check no longer passes. The
 * summary card further requires the feature to be AVAILABLE and the device registered, and it can
 * hand off to UpsellRegisterUtils when the registration screen should not be shown.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.healthchecker.R;

public class UpsellCard implements IUpsellCard {

    @Override
    public ICardView getCard(final Context context, final String title, final String body, final String featureIdentifier, final String fontIcon, final ConfigFeature configFeature) {
        Card card = new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_NONE);

        // With feature X the state key is "UPSELL_X". A null feature gives "UPSELL_null" via
        // String.valueOf. A new UpsellState is passed as the initial value.
        return card.state(UpsellState.class, "UPSELL_"+String.valueOf(configFeature), new UpsellState())
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        UpsellState cardState = (UpsellState) card.getState();
                        // Enabled only while the stored state is UPSELL_VIEW, so switching to
                        // AUTH_VIEW disables this card.
                        return cardState.cardView == UpsellState.CardView.UPSELL_VIEW;
                    }
                })
                .addInit(new ICallback() {
                    @Override
                    public void callback(final View view, Card card) {
                        ((TextView) view.findViewById(android.support.compat.R.id.title)).setText(title);
                        ((TextView) view.findViewById(R.id.subtitle)).setText(view.getContext().getString(R.string.common__upsell_explanation));
                        ((AutoResizeTextView) view.findViewById(R.id.upsell_icon_text)).setIcoText(fontIcon);
                    }
                })
                .addClickEvent(R.id.upgradeButton, new ICallback() {
                    @Override
                    public void callback(final View view, final Card card) {
                        // This shadows the outer context with the clicked view's context.
                        final Context context = view.getContext();

                        // if the flow doesn't handle the upsell, switch the card to the auth view
                        RegistrationFlow regFlow = RegistrationFlow.get(context);
                        // A false result from run falls through to the auth view. The state is
                        // stored with setState before the redraw event is raised, so the redraw
                        // sees the new view.
                        if(!regFlow.run(RegistrationFlow.CheckPoint.Upsell) )
                        {
                            UpsellState cardState = (UpsellState) card.getState();
                            cardState.cardView = UpsellState.CardView.AUTH_VIEW;
                            card.setState(cardState);

                            Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                        }
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, final ConfigFeature configFeature) {
        return new SummaryCard(context)
                .title(title)
                .body(context.getString(com.fenvilix.R.string.common__upsell_auth_explanation))
                .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
                .notifColor(com.fenvilix.phonevalidation.R.color.ordinary_notif_color)
                .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                .image(image)
                .state(UpsellState.class,"UPSELL_"+String.valueOf(configFeature),new UpsellState())
                .addClickEvent(com.fenvilix.phonevalidation.R.id.card_button, new ICallback() {
                    @Override
                    public void callback(final View view, final Card card) {
                        // Settings are read through the application context on each click.
                        RegSettings settings = new RegSettings(context.getApplicationContext());

                        // If sign-up isn't allowed and the auth field is hidden,
                        // launch registration or upsell directly.
                        boolean showRegistrationScreen = settings.isSignUpAllowed() || !settings.hideAuthField() ;

                        if (!showRegistrationScreen){
                            // Returns right after the hand-off, so the flow below is not run.
                            UpsellRegisterUtils.launchRegOrUpsell(card, configFeature);
                            return;
                        }

                        RegistrationFlow regFlow = RegistrationFlow.get(context.getApplicationContext());


                        // When the Upsell checkpoint is not handled, the flow state is reset to
                        // Home before choosing what to do next.
                        if(!regFlow.run(RegistrationFlow.CheckPoint.Upsell)){
                            // TODO: Re-verify this logic.
                            regFlow.setState(RegistrationFlow.CheckPoint.Home);

                            // When the phone number is both the auth code and being validated, the
                            // card is left in UPSELL_VIEW and no redraw is raised.
                            if(settings.usePhoneAsAuthCode() && settings.isPhoneValidationOn()){
                                return;
                            }

                            // if don't use phone verification show authview
                            UpsellState cardState = (UpsellState) card.getState();

                            // The null check on the state lets the click do nothing rather than
                            // throw.
                            if (cardState != null) {
                                cardState.cardView = UpsellState.CardView.AUTH_VIEW;
                                card.setState(cardState);

                                Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                            }
                        }
                    }
                })
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // show card in the upsell view when the feature is available and the device is registered
                        UpsellState cardState = (UpsellState) card.getState();
                        // All three conditions must hold: the card is in UPSELL_VIEW, the feature
                        // is AVAILABLE, and the device is registered. Unlike the full card's
                        // check, this one reads hub settings on every evaluation.
                        return cardState.cardView == UpsellState.CardView.UPSELL_VIEW && (Hub.getSettings(context).getFeatureState(configFeature) == ConfigFeatureState.AVAILABLE && Hub.getSettings(context).getRegistered());
                    }
                })
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        CardView cardView = (CardView) view.findViewById(com.fenvilix.phonevalidation.R.id.card_view);
                        // Same optional card_view handling as in RegisterCard: pad for the shadow
                        // only when the view exists.
                        if(cardView != null) {
                            cardView.setUseCompatPadding(true);
                        }
                    }
                })
                .widthPercentage(80);
    }

}
