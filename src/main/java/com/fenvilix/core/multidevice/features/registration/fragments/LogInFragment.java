/*
 * Shows the sign-in screen and turns the user's input into account events: an email and password
 * login, or a Google sign-in whose result comes back through onActivityResult. onCreate builds the
 * Google API client before onCreateView inflates the layout, and wireView then uses that client
 * for the Google button. Both login paths record flags in RegSettings and hand a DTO to
 * AccountController.events(context) rather than calling a service directly. The settings in
 * RegSettings decide whether the Google button, the new-account link and the sign-in-later link
 * appear at all.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

public class LogInFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Request code for the Google sign-in activity, matched in onActivityResult to pick out its
     * result.
     */
    private static final int RC_SIGN_IN = 232;

    private View loginView;

    /**
     * Built once in onCreate and used by the Google button's click handler to get the sign-in
     * intent.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it googleApiClient, across configuration changes
        // instead of rebuilding it.
        setRetainInstance(true);
        // Requesting an ID token for the server client id makes the signed-in account carry the
        // token that onActivityResult forwards in GoogleAccessDTO.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(context.getString(R.string.hub__server_client_id)).build();
        googleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginView = inflater.inflate(R.layout.proto_account_login_fragment, container, false);
        wireView();
        return loginView;
    }

    @Override
    public void selected() {
        super.selected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // A successful result with a null account raises no event, so the screen simply
                // stays as it is.
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    GoogleAccessDTO googleAccess = new GoogleAccessDTO();
                    googleAccess.setIdToken(account.getIdToken());
                    // The email and both RegSettings flags are stored before LoginWithGoogle is
                    // raised, so handlers of that event can read them.
                    Hub.getSettings(context).setEmail(account.getEmail());
                    RegSettings regSettings = new RegSettings(context);
                    regSettings.setGoogleLogin(true);
                    regSettings.setDeviceNickNameRequired(true);
                    AccountController.events(context).raiseEvent(LoginWithGoogle.class, googleAccess);
                }
            } else {
                // A resultCode of 0 is Activity.RESULT_CANCELED, so a user who backs out of the
                // Google picker gets no failure message.
                if (resultCode == 0) {
                    return;
                }
                AccountController.events(context).raiseEvent(IFailEvent.class, context.getString(com.fenvilix.R.string.registration__google_login_failed));
            }
        }
    }

    private void wireView() {

        SignInButton googleSignIn = loginView.findViewById(R.id.sign_in_google_button);
        FrameLayout orlayout = loginView.findViewById(R.id.or_layout);
        Button submitButton = loginView.findViewById(R.id.submit_button);
        final TextView forgotPasswordLink = loginView.findViewById(R.id.forgot_password_link);
        final EditText passwordText = loginView.findViewById(R.id.password);
        final EditText emailText = loginView.findViewById(R.id.email_address);

        TextView newAccountButton = loginView.findViewById(R.id.sign_up_new_ac);
        TextView signInlaterText = loginView.findViewById(R.id.signInlaterText);
        RegSettings regSettings = new RegSettings(context);

        View rootLayout = loginView.findViewById(R.id.root_layout);
        // Touching the background hides the soft keyboard; returning true consumes the touch.
        rootLayout.setOnTouchListener((v, event) -> {
            RegisterUtils.hideKeyboard(loginView, context);
            return true;
        });

        // An empty social sign-in setting hides the Google button and its "or" divider; INVISIBLE
        // rather than GONE keeps their space in the layout.
        if (TextUtils.isEmpty(regSettings.getSocialSignIns())) {
            orlayout.setVisibility(View.INVISIBLE);
            googleSignIn.setVisibility(View.INVISIBLE);
        }

        if (googleSignIn != null) {
            setGoogleButtonText(googleSignIn, context.getString(com.fenvilix.R.string.registration__google_signin));
            // The sign-in intent comes from the client built in onCreate, and its result returns
            // to onActivityResult under RC_SIGN_IN.
            googleSignIn.setOnClickListener(v -> startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN));
        }

        if (submitButton != null) {
            submitButton.setOnClickListener(v -> submit(emailText.getText().toString().trim(), passwordText.getText().toString()));
            // The button starts disabled and is enabled only by the text watchers below once both
            // fields are non-empty.
            submitButton.setEnabled(false);
        }

        if (forgotPasswordLink != null) {
            forgotPasswordLink.setOnClickListener(v -> {
                ISettings settings = Hub.getSettings(context);
                // The forgot-password address comes from AboutContent using the settings URL and a
                // string resource, and opens in a WebView play inside PlayerActivity.
                String baseUrl = new AboutContent(context).getTranslation(settings.getForgotPasswordBaseUrl(), context.getString(com.fenvilix.R.string.common__forgot_password_url));
                PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.R.string.registration__forgot_password), baseUrl));
            });
        }

        passwordText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Pressing Enter in the password field submits even while the button is disabled, so
        // submit's validation catches the empty fields.
        passwordText.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit(emailText.getText().toString().trim(), passwordText.getText().toString());
                return true;
            }
            return false;
        });

        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordText.getText().toString();
                if (submitButton != null) {
                    // The email and password watchers use the same rule: the button is enabled
                    // only when neither field is empty. Here the email is taken untrimmed from the
                    // editable, so an email of three spaces enables the button, although submit
                    // later trims it to "" and shows an alert.
                    submitButton.setEnabled(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(password));
                }
            }
        });

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This looks the email field up again from loginView, then trims it before
                // checking.
                EditText emailText = loginView.findViewById(R.id.email_address);
                String email = emailText.getText().toString().trim();
                if (submitButton != null) {
                    submitButton.setEnabled(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(s.toString()));
                }
            }
        });

        // The new-account link appears only when sign-up is allowed, and it replaces this scene
        // with the Registration/CREATEACCOUNT scene.
        if (!regSettings.isSignUpAllowed()) {
            newAccountButton.setVisibility(View.GONE);
        } else {
            MarkdownParser markdownParser = new MarkdownParser();
            newAccountButton.setText(markdownParser.getSpannable(context, com.fenvilix.R.string.registration__signin__new_account, getResources().getColor(com.fenvilix.phonevalidation.R.color.default_theme_color)));
            newAccountButton.setOnClickListener(view -> {
                Hub hub = Hub.getInstance(context);
                getPlayer().nav().replace(hub.getScene("Registration", "CREATEACCOUNT"));
            });
        }

        // The sign-in-later link stays visible only when sign-up is not allowed and skipping is
        // allowed. In every other combination it is hidden.
        if (regSettings.isSignUpAllowed() || !regSettings.isSkipAllowed()) {
            if (signInlaterText != null) {
                signInlaterText.setVisibility(View.GONE);
            }
        } else {
            if (signInlaterText != null) {
                signInlaterText.setOnClickListener(view -> {
                    SkipRegController.go(context, "");
                    AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from login screen");
                });
            }
        }
    }

    /**
     * The email arrives trimmed from both callers, while the password is passed exactly as typed,
     * including spaces.
     */
    private void submit(String email, String password) {
        if (!validateFields(email, password)) {
            return;
        }
        UserDTO user = new UserDTO();
        user.setEmail(email);
        user.setPassword(password);
        RegSettings regSettings = new RegSettings(context);
        // The user-login and nickname-required flags are saved before the authentication event is
        // raised, which mirrors the Google path.
        regSettings.setUserLogin(true);
        regSettings.setDeviceNickNameRequired(true);
        // The progress event and the AuthenticateUser event carrying the UserDTO are raised in one
        // chained call on the account event bus.
        AccountController.events(context).raiseEvent(IProgressEvent.class).raiseEvent(AuthenticateUser.class, user);
    }

    /**
     * The email is checked first, so when both fields are empty the user sees only the email
     * alert.
     */
    private boolean validateFields(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            Alerts.alertDialog(getActivity(), null, context.getString(com.fenvilix.R.string.common__must_enter_email));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Alerts.alertDialog(getActivity(), null, context.getString(com.fenvilix.R.string.common__must_enter_password));
            return false;
        }
        return true;
    }

    /**
     * Puts the label on the first TextView child of the SignInButton and stops there. If the
     * button has no TextView child, its text stays unchanged.
     */
    private void setGoogleButtonText(SignInButton signInButton, String buttonText) {
        // Search all of the children of the button
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View child = signInButton.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(buttonText);
                return;
            }
        }
    }
}
