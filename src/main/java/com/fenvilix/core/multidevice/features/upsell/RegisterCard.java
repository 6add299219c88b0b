/*
 * Offers two card views that invite an unregistered user to register. The full card's register
 * button opens RegistrationDialogFragment and passes it the ConfigFeature through its arguments
 * bundle. The dialog's positive button logs an analytics event and runs RegistrationFlow from the
 * CreateAccount checkpoint, while the negative button logs and dismisses. The summary card is
 * enabled only while hub settings report the device as unregistered, and its button starts the
 * same checkpoint directly without a dialog.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.healthchecker.R;

/**
 * Card that prompts the user to register when the device is not
 * currently registered.
 */
public class RegisterCard implements IUpsellCard {

    /**
     * Tag under which the dialog fragment is added to the fragment manager.
     */
    private static final String DIALOG_TAG = UpsellCards.class.getSimpleName();

    @Override
    public ICardView getCard(final Context context, final String title, final String body, final String featureIdentifier, final String fontIcon, final ConfigFeature configFeature) {

        return new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        ((TextView) view.findViewById(android.support.compat.R.id.title)).setText(title);

                        // use 'Register now' message
                        ((TextView) view.findViewById(R.id.subtitle)).setText(view.getContext().getString(R.string.common__upsell_reg_explanation));
                        ((AutoResizeTextView) view.findViewById(R.id.upsell_icon_text)).setIcoText(fontIcon);
                        ((Button) view.findViewById(R.id.upgradeButton)).setText(R.string.common__register);
                    }
                })
                .addClickEvent(R.id.upgradeButton, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {

                        // The card's parent context must be an AppCompatActivity, since the cast
                        // fails for any other context.
                        FragmentManager fm = ((AppCompatActivity) card.getParent().getContext()).getSupportFragmentManager();
                        // prompt user for registration dialog
                        RegistrationDialogFragment newRegistrationDialog = new RegistrationDialogFragment();
                        Bundle bundle = new Bundle();
                        // The "CONFIG_FEATURE" key must match the one read back in onCreateDialog.
                        bundle.putSerializable("CONFIG_FEATURE", configFeature);
                        newRegistrationDialog.setArguments(bundle);
                        newRegistrationDialog.show(fm, DIALOG_TAG);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, final ConfigFeature configFeature) {
        return new SummaryCard(context)
                .title(title)
                .notifColor(com.fenvilix.phonevalidation.R.color.ordinary_notif_color)
                .summaryCardState(SummaryCardState.NOT_REGISTERED)
                .image(image)
                .body(body)
                .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // show card only while the device is not registered
                        return !Hub.getSettings(context).getRegistered();
                    }
                })
                .addClickEvent(com.fenvilix.phonevalidation.R.id.card_button, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // The summary button skips the confirmation dialog and starts registration
                        // at CreateAccount straight away.
                        RegistrationFlow flow = new RegistrationFlow(context);
                        flow.run(RegistrationFlow.CheckPoint.CreateAccount);
                    }
                })
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        CardView cardView = (CardView) view.findViewById(com.fenvilix.phonevalidation.R.id.card_view);
                        // The layout may lack card_view, hence the null check. Compat padding
                        // reserves room for the card's shadow on every platform version.
                        if (cardView != null) {
                            cardView.setUseCompatPadding(true);
                        }
                    }
                })
                .widthPercentage(80);
    }

    // fragment for registration dialog
    public static class RegistrationDialogFragment extends DialogFragment {

        /**
         * Filled from the fragment arguments each time the dialog is created.
         */
        ConfigFeature configFeature;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Assumes arguments were set, as RegisterCard's click handler does; without them
            // getArguments() is null.
            configFeature = (ConfigFeature) getArguments().get("CONFIG_FEATURE");

            // Keeps the fragment instance across configuration changes such as rotation.
            setRetainInstance(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Get the layout inflater and inflate layout for dialog
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(inflater.inflate(R.layout.security_reg_alertdialog, null))
                    // Add action buttons to show its appropriate registration component
                    .setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The analytics event is sent before the flow starts, so it is logged
                            // even if the flow does nothing.
                            AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Registration launched from card");
                            RegistrationFlow flow = RegistrationFlow.get(getContext());
                            flow.run(RegistrationFlow.CheckPoint.CreateAccount);
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The negative button only logs the event and dismisses; no
                            // registration state changes.
                            AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS,"Not now clicked on Registration dialog");
                            dialog.dismiss();
                        }
                    });

            return builder.create();
        }

    }
}
