/*
 * Builds the registration upsell as a full card and as a summary card, and the button on each
 * opens the same RegistrationDialogFragment for the feature. The full card's subtitle depends on
 * the upsell type read from the settings when the card is built: AUTH shows the passed subtitle,
 * and any other type shows a fixed prompt to register. The feature reaches the dialog as a
 * Serializable argument under "CONFIG_FEATURE". The dialog's positive button passes it to
 * UpsellCards.runFeatureAttributes, and its negative button logs an analytics event and closes.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class RegisterCard implements IUpsellCard
{
    /**
     * Used as the fragment tag when the registration dialog is shown; its text comes from
     * UpsellCards, not from this class.
     */
    private static final String TAG = UpsellCards.class.getSimpleName();

    @Override
    public ICardView getCard(final Context context, final String title, final String body, final String subtitle, final String icoText, final ConfigFeature configFeature)
    {
        // Read once here and captured by the init callback, so a later change of upsell type in
        // the settings does not alter a card already built.
        final boolean isAuthType = Hub.getSettings(context).getUpsellCardType().equals(UpsellType.AUTH);

        return new Card(context, R.layout.upsell_card).
                theme(Theme.THEME_CARD_FRONT).
                addInit(new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // set registration title
                        TextView titleView = (TextView)view.findViewById(R.id.title);
                        titleView.setText(title);

                        // set registration text based on upsell type setting
                        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
                        if (isAuthType)
                        {
                            // set registration info description
                            subtitleView.setText(subtitle);
                        }
                        else
                        {
                            // set registration text prompting user to register
                            subtitleView.setText(view.getContext().getString(R.string.common__upsell_reg_explanation));
                        }

                        // set the text in the ico icon
                        AutoResizeTextView iconTextView = (AutoResizeTextView)view.findViewById(R.id.upsell_icon_text);
                        iconTextView.setIcoText(icoText);

                        // set the button text
                        Button registerButton = (Button) view.findViewById(R.id.upgradeButton);
                        registerButton.setText(R.string.common__register);
                    }
                }).
                addClickEvent(R.id.upgradeButton, new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // The card's parent context must be an AppCompatActivity; any other
                        // context throws ClassCastException here, before the dialog is made.
                        FragmentManager fm = ((AppCompatActivity)card.getParent().getContext()).getSupportFragmentManager();
                        RegistrationDialogFragment regDialog = new RegistrationDialogFragment();
                        Bundle args = new Bundle();
                        // Enum constants are Serializable, so the feature can go in the bundle;
                        // the key must match the one onCreateDialog reads back.
                        args.putSerializable("CONFIG_FEATURE", configFeature);
                        regDialog.setArguments(args);
                        // Passing the feature through arguments rather than a field lets the
                        // framework restore it if the fragment is re-created.
                        regDialog.show(fm, TAG);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, final ConfigFeature configFeature)
    {
        // Unlike UpsellCard's summary, this summary variant has no enabled rule, and it marks its
        // state as NOT_REGISTERED.
        return new SummaryCard(context).
                title(title).
                body(body).
                image(image).
                summaryCardState(SummaryCardState.NOT_REGISTERED).
                notifColor(R.color.ordinary_notif_color).
                addClickEvent(R.id.card_button, new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // Same dialog setup as the full card's upgrade button, so the summary
                        // card's button opens the same dialog.
                        FragmentManager fm = ((AppCompatActivity)card.getParent().getContext()).getSupportFragmentManager();
                        RegistrationDialogFragment regDialog = new RegistrationDialogFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("CONFIG_FEATURE", configFeature);
                        regDialog.setArguments(args);
                        regDialog.show(fm, TAG);
                    }
                });
    }

    /**
     * Static so the fragment manager can re-create it without an outer RegisterCard instance; all
     * its input comes from the arguments bundle.
     */
    public static class RegistrationDialogFragment extends DialogFragment
    {
        /**
         * Set from the arguments each time the dialog is created, and read later by the positive
         * button's listener.
         */
        ConfigFeature configFeature;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // getArguments() is null unless setArguments was called, as both click handlers above
            // do, and the cast needs a ConfigFeature stored under that key.
            configFeature = (ConfigFeature) getArguments().get("CONFIG_FEATURE");
            // Keeps this fragment instance across configuration changes instead of destroying and
            // rebuilding it.
            setRetainInstance(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.security_reg_alertdialog, null);
            // Inflate and set the layout for the dialog
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Uses the feature captured in onCreateDialog; an AlertDialog closes
                            // by itself after a button click.
                            UpsellCards.runFeatureAttributes(configFeature, getContext());
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            AnalyticsTracker.sendAnalyticsEvent(getContext(),
                                    AnalyticsTracker.EventAction.BUTTON_PRESS,
                                    "Not now clicked on Registration dialog");
                            dialog.dismiss();
                        }
                    });

            // The dialog is only built here; DialogFragment shows whatever onCreateDialog returns.
            return builder.create();
        }
    }
}
