/*
 * Registers the registration scenes under string keys and starts the registration flow at a
 * checkpoint chosen from the launch argument. initialise must run before launch, because it
 * creates the flow object that launch drives. While the user is unregistered, the feature also
 * offers a summary card whose button starts account creation.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.CodeVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.CreateAccountScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.DeviceManagementScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.LogInScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PermissionsScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PhoneVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PolicyVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.RegSuccessScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.phonevalidation.R;

import java.util.List;

public class RegistrationFeature extends FeatureBase {

    /**
     * ID serves as both the page title and the feature id.
     */
    public static final String ID = "Registration";
    public static final String SPLASH_SCENE = "SPLASH";
    public static final String GATEWAY_SCENE = "GATEWAY";
    public static final String PERMISSIONS_SCENE = "PERMISSIONSSCENE";
    public static final String CREATE_ACCOUNT_SCENE = "CREATEACCOUNT";
    public static final String CODE_VERIFY_SCENE = "CODEVERIFY";
    public static final String PHONE_VERIFY_SCENE = "PHONEVERIFY";
    public static final String POLICY_VERIFY_SCENE = "POLICYVERIFY";
    public static final String LOGIN_SCENE = "LOGIN";
    public static final String DEVICE_MANAGEMENT_SCENE = "DEVICEMANAGEMENT";
    public static final String REGISTRATION_SUCCESS = "REGSUCCESS";
    public static final String STAFF_LOGIN_SCENE = "STAFFLOGIN";
    public static final String FEATURE_SCENE = "FEATUREINTROSCENE";
    public static final String UPSELL_SCENE = "UPSELLSCENE";

    /**
     * Created in initialise and used by launch. The summary card's button builds its own flow
     * instance instead.
     */
    public RegistrationFlow registrationFlow;

    @Override
    public String getPageTitle() {
        return ID;
    }

    public RegistrationFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getSummaryCards() {
        // Registered users get null rather than an empty list, so callers receive no card list at
        // all.
        if(Hub.getSettings(context).getRegistered())
            return null;

        // Otherwise the builder yields the cards from a single not-registered summary card at 80
        // percent width, with its reminder title, body and button text taken from resources.
        List<ICardView> cards = new CardBuilder().add
                (new SummaryCard(context)
		            .title(context.getString(com.fenvilix.R.string.registration__reg_reminder_title))
                    .notifColor(com.fenvilix.phonevalidation.R.color.ordinary_notif_color)
                    .summaryCardState(SummaryCardState.NOT_REGISTERED)
                    .image(com.fenvilix.faultcheck.generic.R.drawable.ic_registration_card_icon)
                    .body(context.getString(com.fenvilix.R.string.registration__reg_reminder_text))
                    .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
                    .addClickEvent(com.fenvilix.phonevalidation.R.id.card_button, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            // Tapping the card button starts a fresh flow at the CreateAccount
                            // checkpoint, separate from the field set in initialise.
                            RegistrationFlow registrationFlow = new RegistrationFlow(context);
                            registrationFlow.run(RegistrationFlow.CheckPoint.CreateAccount);
                        }
                    })
                    .addInit(new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            // The lookup is null-checked, so a layout without card_view simply
                            // skips the compat padding.
                            CardView cardView = (CardView) view.findViewById(com.fenvilix.phonevalidation.R.id.card_view);
                            if(cardView != null) {
                                cardView.setUseCompatPadding(true);
                            }
                        }
                    })
                    .widthPercentage(80)
                )
                .build();

        return cards;
    }

    @Override
    public void initialise() {
        // The flow is created here, which is why launch depends on initialise having run.
        registrationFlow = new RegistrationFlow(context);

        setScene(SPLASH_SCENE, SplashScene.get());
        setScene(CREATE_ACCOUNT_SCENE, CreateAccountScene.get());
        setScene(PHONE_VERIFY_SCENE, PhoneVerifyScene.get());
        setScene(POLICY_VERIFY_SCENE, PolicyVerifyScene.get());
        setScene(CODE_VERIFY_SCENE, CodeVerifyScene.get());
        setScene(LOGIN_SCENE, LogInScene.get());
        setScene(DEVICE_MANAGEMENT_SCENE, DeviceManagementScene.get());
        setScene(REGISTRATION_SUCCESS, RegSuccessScene.get());
        setScene(STAFF_LOGIN_SCENE, StaffLoginScene.get());
        setScene(FEATURE_SCENE, FeatureScene.get());
        setScene(PERMISSIONS_SCENE, PermissionsScene.get());
        // The upsell key maps to phone verification when the phone is used as the auth code, and
        // to policy verification otherwise. launch makes the same choice for UPSELL_SCENE.
        setScene(UPSELL_SCENE, new RegSettings(context).usePhoneAsAuthCode() ? PhoneVerifyScene.get() : PolicyVerifyScene.get());

        // Alternative scene names for the create account scene.
        setScene("NoPinSignUp", CreateAccountScene.get());
        setScene("SignUp", CreateAccountScene.get());
    }

    @Override
    public boolean launch(String... args) {
        // Only the first argument is examined. With no arguments, or one that matches no case,
        // control falls through to the plain run at the end.
        if (args != null && args.length > 0) {
            // This is a case-sensitive substring test, so SignUp, NoPinSignUp or any argument
            // containing SignUp starts account creation, while signup does not.
            if (args[0].contains("SignUp")) {
                registrationFlow.run(RegistrationFlow.CheckPoint.CreateAccount);
                return true;
            }
            else if (args[0].equalsIgnoreCase(PHONE_VERIFY_SCENE)) {
                registrationFlow.run(RegistrationFlow.CheckPoint.Verify);
                return true;
            }
            else if(args[0].equalsIgnoreCase(CODE_VERIFY_SCENE)) {
                registrationFlow.run(RegistrationFlow.CheckPoint.VerifyCode);
                return true;
            }
            else if(args[0].equalsIgnoreCase(POLICY_VERIFY_SCENE)) {
                registrationFlow.run(RegistrationFlow.CheckPoint.VerifyPolicy);
                return true;
            }
            else if(args[0].equalsIgnoreCase(UPSELL_SCENE)) {
                // Settings are reread on each launch, so the checkpoint follows the current
                // setting even if it changed after initialise mapped UPSELL_SCENE.
                if(new RegSettings(context).usePhoneAsAuthCode()) {
                    registrationFlow.run(RegistrationFlow.CheckPoint.Verify);
                } else {
                    registrationFlow.run(RegistrationFlow.CheckPoint.VerifyPolicy);
                }

                return true;
            }
        }

        // Runs the flow without a checkpoint. Every path through launch returns true.
        registrationFlow.run();
        return true;
    }

    @Override
    public void shutDown(){

    }

    @Override
    public String getFeatureId() {
        return ID;
    }


}
