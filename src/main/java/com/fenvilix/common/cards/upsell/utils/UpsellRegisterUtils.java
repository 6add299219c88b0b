/*
 * Decides whether a card's feature should show a registration dialog or an upsell dialog, based on
 * the stored registered flag and the feature's state. launchRegOrUpsell reads settings through the
 * card's parent context and shows one of two dialog fragments on that activity's support fragment
 * manager. The upsell fragment's positive button starts a Registration-module scene. The scene
 * name is one of the two constants at the end of the class, chosen by the phone-as-auth-code
 * setting.
 */
package com.fenvilix.common.cards.upsell.utils;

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
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.cards.upsell.cards.RegisterCard;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

public class UpsellRegisterUtils {

	/**
	 * Launches the registration process or the upsell process based on whether the app
	 * is registered or not yet and what the feature's state is
	 * 
	 * @param card Card
	 * @param owner ConfigFeature
	 * @return boolean true if either the Upsell or Registration screen was presented
	 */
	public static boolean launchRegOrUpsell(Card card, ConfigFeature owner) {

		// Stays false when no branch matches, so the caller learns that no dialog appeared.
		boolean isRegOrUpsellLaunched = false;

		// A card with no parent has no context to read settings from or to show a dialog in, so
		// nothing is launched.
		if (card.getParent() == null) {
			return false;
		}
		
		Context context = card.getParent().getContext();

		ISettings settings = Hub.getSettings(context);
		
		// Unregistered devices get the registration dialog when the feature is AVAILABLE or needs
		// an account. Registered devices get the upsell dialog only when the feature is AVAILABLE.
		// Example: a registered device whose feature is in any other state returns false with no
		// dialog.
		if (!settings.getRegistered()) {
			if (settings.getFeatureState(owner) == ConfigFeatureState.AVAILABLE || UpsellCards.featureNeedsAccount(context, owner)) {
				isRegOrUpsellLaunched = true;
				// The cast requires the parent's context to be an AppCompatActivity; any other
				// context throws ClassCastException here.
				showRegisterDialog((AppCompatActivity) context, owner);
			}
		} else if (settings.getFeatureState(owner) == ConfigFeatureState.AVAILABLE) {
			isRegOrUpsellLaunched = true;
			showUpsellDialog((AppCompatActivity) context);
		}

		return isRegOrUpsellLaunched;
	}

	private static void showRegisterDialog(AppCompatActivity activity, ConfigFeature feature) {
		FragmentManager fm = activity.getSupportFragmentManager();
		RegisterCard.RegistrationDialogFragment reg = new RegisterCard.RegistrationDialogFragment();
		Bundle b = new Bundle();
		// The feature reaches the registration fragment as a serializable argument under
		// CONFIG_FEATURE, so it is still there when the fragment is recreated.
		b.putSerializable("CONFIG_FEATURE", feature);
		reg.setArguments(b);
		reg.show(fm, "com.inhance.core.RegisterDialog");
	}

	private static void showUpsellDialog(AppCompatActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		UpsellDialogFragment upsell = new UpsellDialogFragment();
		upsell.show(fm, "com.inhance.core.UpsellDialog");
	}

	/**
	 * DIalog Fragment to show the Upsell dialog box
	 */
	public static class UpsellDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Retaining the instance keeps this fragment across configuration changes instead of
			// recreating it.
			setRetainInstance(true);

			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.upsell_alertdialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(view);

			SettingsAdapter adapter = new SettingsAdapter(getContext());
			// Sign-up is offered when it is allowed outright or when the auth field is not hidden.
			// The info-only branch runs only when sign-up is disallowed and the field is hidden.
			boolean signUpAllowed = adapter.isSignUpAllowed() || !adapter.hideAuthField();

			if (signUpAllowed) {
				builder.setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						boolean usePrompts = Hub.getSettings(getContext()).usePhoneAsAuthCode();
						// Picks the phone verification scene when the phone number serves as the
						// auth code, otherwise the policy verification scene.
						String sceneName = (usePrompts) ? REGISTRATION_FLOW_PHONEVERIFY : REGISTRATION_FLOW_POLICYVERIFY;
						Play play = Hub.getInstance(getContext()).getScene("Registration", sceneName);
						PlayerActivity.run(getContext(), play);
					}
				});

				builder.setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Not now clicked on Upsell dialog");
						dialog.dismiss();
					}
				});
			} else {

				// Replaces the layout's message with the upsell info text; the null check
				// tolerates a layout without that view.
				TextView infoText = (TextView) view.findViewById(R.id.message_text);

				if (infoText != null) {
					infoText.setText(R.string.common__upsell_info);
				}

				// The only button in this branch just closes the dialog, since no sign-up path is
				// offered.
				builder.setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			}

			return builder.create();
		}
	}

	/**
	 * String constants for running scenes from the Registration module
	 */
	public static final String REGISTRATION_FLOW_POLICYVERIFY = "POLICYVERIFY";
	public static final String REGISTRATION_FLOW_PHONEVERIFY  = "PHONEVERIFY";
}
