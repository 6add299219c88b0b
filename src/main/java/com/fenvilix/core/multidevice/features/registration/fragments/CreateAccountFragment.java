/*
 * Runs the registration screen where a user creates an account with email and password, with an
 * optional phone number and country prefix and an optional policy or auth code, or chooses Google
 * sign-in or skips registration. A watcher on each input clears that input's error and reruns a
 * presence check that turns the submit button on or off. The format checks run only when the user
 * taps submit or presses Enter in the phone field: allFieldsComplete picks a validateFields
 * overload, and these write errors onto the input layouts and store the phone number and auth code
 * in RegSettings. When the checks pass, AccountController gets a progress event and then a
 * CreateUser event holding the email and password. Google sign-in comes back through
 * onActivityResult and sends CreateGoogleUser with the ID token. mPrefix is written by the country
 * spinner and read by validation.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateGoogleUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.spinner.CountryDTO;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IPlayFragment so the player can host it, and reaches other registration screens
 * through getPlayer().nav().
 */
public class CreateAccountFragment extends PlayerBaseFragment implements IPlayFragment {

    private static final String LOG_TAG = "CreateAccountFragment";
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult acts only on this code.
     */
    private static final int REQUEST_GOOGLE_SIGNIN = 232;
    private EditText emailEditTxt;
    private EditText passwordEditTxt;
    private EditText policyNoTxt;
    private EditText phoneNumberTxt;
    private View view;
    /**
     * Stays null unless autoSelectPrefix got as far as binding it, which needs the phone row to be
     * shown and a TelephonyManager. Null makes checkPhoneNumber fail and leaves the country empty
     * in submitShouldBeEnabled.
     */
    private Spinner countrySpinner;

    private GoogleApiClient googleApiClient;
    /**
     * Selected dialling prefix such as "+44" or "0044". It is set by a spinner selection or a SIM
     * country match and read by checkPhoneNumber and formatInternationalNumber.
     */
    private String mPrefix;
    /**
     * Recreated in every onCreateView, so each new view hierarchy reads its settings fresh.
     */
    private RegSettings regSettings;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps googleApiClient across configuration changes, so it is built
        // once here, while onCreateView rebuilds the views and RegSettings.
        setRetainInstance(true);

        // Asks for the email and an ID token issued for the server client id; the token is what
        // onActivityResult forwards to the backend.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.hub__server_client_id))
                .build();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_account_create_fragment, container, false);
        // RegSettings must exist before wireView, because every visibility and validation decision
        // below reads it.
        regSettings = new RegSettings(context);

        wireView();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GOOGLE_SIGNIN: {
                // The result is read from the returned intent whatever the resultCode; a cancelled
                // sign-in ends up in the failure branch.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // A success with no account does nothing: no event is raised and no error is
                    // shown.
                    if (acct != null) {
                        GoogleAccessDTO googleAccessDTO = new GoogleAccessDTO();
                        googleAccessDTO.setIdToken(acct.getIdToken());
                        // Stores the Google email and marks the session as a Google login with no
                        // device nickname step, before the create event is raised.
                        Hub.getSettings(context).setEmail(acct.getEmail());
                        this.regSettings.setGoogleLogin(true);
                        this.regSettings.setDeviceNickNameRequired(false);

                        AccountController.events(context).raiseEvent(CreateGoogleUser.class, googleAccessDTO);
                    }
                } else {
                    Log.d(LOG_TAG, "onActivityResult(): login failed");
                    // Failure is reported as an IFailEvent carrying a localized message, not as a
                    // toast in this fragment.
                    AccountController.events(context).raiseEvent(IFailEvent.class, context.getString(com.fenvilix.R.string.registration__google_login_failed));
                }
            }
        }
    }

    private void wireView() {
        SignInButton googleBtn = this.view.findViewById(R.id.sign_in_google_button);
        TextView signinLater = this.view.findViewById(R.id.signInlaterText);
        submitButton = this.view.findViewById(R.id.submit_button);
        TextView signupNew = this.view.findViewById(R.id.sign_up_new_ac);


        View mainWrapper = this.view.findViewById(R.id.root_layout);
        // Touching the background hides the soft keyboard. Returning true consumes the touch, and
        // performClick is called so accessibility click handling still runs.
        mainWrapper.setOnTouchListener((view, motionEvent) -> {
            RegisterUtils.hideKeyboard(CreateAccountFragment.this.view, context);
            view.performClick();
            return true;
        });

        // With no social sign-ins configured, the "or" divider and the Google button become
        // INVISIBLE, so they still take up layout space.
        if (TextUtils.isEmpty(this.regSettings.getSocialSignIns()))  {
            FrameLayout orLayout = view.findViewById(R.id.or_layout);
            orLayout.setVisibility(View.INVISIBLE);

            googleBtn.setVisibility(View.INVISIBLE);
        }

        signinLater.setOnClickListener(v -> {
            // Skipping goes through SkipRegController with an empty string and then logs a
            // Registration_Skipped analytics event.
            SkipRegController.go(context, "");
            // Send Analytics
            AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from create account screen");
        });

        if (googleBtn != null) {
            setGoogleButtonText(googleBtn, context.getString(com.fenvilix.R.string.registration__google_signup));
            // Launches the Google account picker; the result comes back in onActivityResult under
            // REQUEST_GOOGLE_SIGNIN.
            googleBtn.setOnClickListener(view -> {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGNIN);
            });
        }

        // These fill in the four EditText fields. Every watcher calls submitShouldBeEnabled, which
        // dereferences the email and password fields without null checks, so these must be wired
        // before any text changes.
        wireEmailInput();
        wirePasswordInput();
        wirePhoneInput();
        wirePolicyInput();

        // The button is enabled only by the presence check, and the full validation still runs
        // here; failing fields show errors and nothing is submitted.
        submitButton.setOnClickListener(view -> {
            if (allFieldsComplete()) {
                submit();
            }
        });
        // Starts disabled because all fields are empty; watchers turn it on once
        // submitShouldBeEnabled is satisfied.
        submitButton.setEnabled(false);

        signupNew.setOnClickListener(view -> getPlayer().nav().replace(Hub.getInstance(context).getScene("Registration", "LOGIN")));

        // autoSelectPrefix runs only when the phone row is visible, so countrySpinner and the
        // SIM-based prefix exist only in that case.
        if (!this.regSettings.isPhoneShownOn()) {
            LinearLayout phoneLinear = view.findViewById(com.fenvilix.phonevalidation.R.id.phoneLinearLayout);
            phoneLinear.setVisibility(View.GONE);
        } else {
            autoSelectPrefix();
        }

        if (!this.regSettings.hideAuthField())  {
            view.findViewById(R.id.create_policy_no_wrapper).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.create_policy_no_wrapper).setVisibility(View.GONE);
        }
    }

    private void setSubmitButtonState()  {
        if (submitButton != null) {
            submitButton.setEnabled(submitShouldBeEnabled());
        }
    }

    private boolean submitShouldBeEnabled() {
        boolean enabled = true;
        String email = emailEditTxt.getText().toString().trim();
        String pword = passwordEditTxt.getText().toString();
        String phoneNumber = phoneNumberTxt != null ? phoneNumberTxt.getText().toString() : null;
        String country = countrySpinner != null ? countrySpinner.getSelectedItem().toString() : null;
        String policy = policyNoTxt != null ? policyNoTxt.getText().toString() : null;

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pword)) {
            return false;
        }

        // A null phone field or spinner gives a null string, which TextUtils.isEmpty treats as
        // empty, so the mandatory-phone rule then keeps the button disabled.
        if (regSettings.isPhoneMandatoryOn() && (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(country))) {
            return false;
        }

        if (regSettings.isAuthCodeRequired() && TextUtils.isEmpty(policy)) {
            return false;
        }

        return enabled;
    }

    private void wirePolicyInput() {
        policyNoTxt = view.findViewById(R.id.create_policy_no);

        policyNoTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error left on this field by an earlier validation; the
                // layout is looked up on each change.
                TextInputLayout layout = view.findViewById(R.id.create_policy_no_wrapper);
                if (layout != null) {
                    layout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit so the button follows the current contents of all
                // fields, not only this one.
                setSubmitButtonState();
            }
        });
    }

    private void wirePhoneInput() {
        phoneNumberTxt = view.findViewById(R.id.phone_num_edittext);
        phoneNumberTxt.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Pressing Enter (key down) in the phone field submits exactly like the button, after the
        // same allFieldsComplete check.
        phoneNumberTxt.setOnKeyListener((view, i, keyEvent) -> {
            if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && allFieldsComplete()) {
                submit();
                return true;
            }
            return false;
        });

        phoneNumberTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextInputLayout layout = view.findViewById(R.id.phone_num_wrapper);
                if (layout != null) {
                    layout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitButtonState();
            }
        });
    }

    private void wirePasswordInput() {
        passwordEditTxt = this.view.findViewById(R.id.create_password);

        passwordEditTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextInputLayout layout = view.findViewById(R.id.create_password_wrapper);
                if (layout != null) {
                    layout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitButtonState();
            }
        });
    }

    private void wireEmailInput() {
        emailEditTxt = this.view.findViewById(R.id.create_email_address);

        emailEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the other watchers there is no null check, so the email wrapper must
                // exist in the layout.
                TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
                layout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitButtonState();
            }
        });
    }

    /**
     * Chooses a validation path from the RegSettings flags and returns whether the form may be
     * submitted. Each path writes errors onto the layouts as a side effect, so a failing path can
     * leave visible errors even when a later path returns true.
     */
    private boolean allFieldsComplete() {
        Log.d(LOG_TAG, "allFieldsComplete()");
        String email = emailEditTxt.getText().toString().trim();
        String pword = passwordEditTxt.getText().toString();
        String phone_no = phoneNumberTxt.getText().toString();
        String pol_no = policyNoTxt.getText().toString();

        // The trimmed auth code is stored whenever the field is shown and non-empty, before and
        // regardless of whether validation passes.
        if (!this.regSettings.hideAuthField()) {
            if (!TextUtils.isEmpty(pol_no)) {
                Log.d(LOG_TAG, "Auth code entered");
                this.regSettings.setAuthCode(pol_no.trim());
            }
        }

        // With phone validation on, a full email, password and phone pass returns true at once. If
        // it fails, the auth-code path below can still return true when an auth code is required.
        if (this.regSettings.isPhoneValidationOn()) {
            if (validateFields(email, pword, phone_no, mPrefix)) {
                Log.d(LOG_TAG, "allFieldsComplete(): u+p+phone_no");
                return true;
            }
        }

        // When an auth code is required, the three-argument check alone decides the result.
        if (this.regSettings.isAuthCodeRequired()) {
            if (validateFields(email, pword, pol_no)) {
                Log.d(LOG_TAG, "allFieldsComplete(): u+p+pol_no");
                return true;
            } else {
                return false;
            }
        } else if (!this.regSettings.isPhoneValidationOn()) {
            Log.d(LOG_TAG, "allFieldsComplete(): u+p");
            phone_no = phoneNumberTxt.getText().toString();
            if (!TextUtils.isEmpty(phone_no)) {
                return validateFields(email, pword, phone_no, mPrefix);
            } else {
                if (validateFields(email, pword)) {
                    return true;
                }
            }
        }

        // Reached only when phone validation is on, its check failed and no auth code is required.
        Log.d(LOG_TAG, "allFieldsComplete(): false");
        return false;
    }

    /**
     * Only email and password go into the UserDTO; phone and auth code reach the backend through
     * RegSettings, filled in during validation.
     */
    private void submit() {
        Log.d(LOG_TAG, "submit()");
        String email = emailEditTxt.getText().toString().trim();
        String pword = passwordEditTxt.getText().toString();

        // Create UserDTO with the entered credentials
        UserDTO user = new UserDTO();
        // The email is trimmed here the same way as in the checks, so the value submitted is the
        // one that was validated.
        user.setEmail(email);
        user.setPassword(pword);

        // Submit information
        AccountController.events(context).raiseEvent(IProgressEvent.class).
                raiseEvent(CreateUser.class, user);
    }

    /**
     * Checks email, then password, then phone, and stops at the first failure with an error on
     * that field. On success it stores the typed number and its international form in RegSettings.
     * The mPrefix parameter hides the field of the same name.
     */
    private boolean validateFields(String email, String pword, String phoneNumber, String mPrefix) {
        if (TextUtils.isEmpty(email)) {
            TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
            layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
        } else {
            // The email test is only that it contains "@" and "."; the stricter pattern 1 in
            // regularExpressionMatch is not used here.
            if (email.contains("@") && email.contains(".")) {
                if (TextUtils.isEmpty(pword) || pword.length() < 6 || !regularExpressionMatch(pword, 2)) {
                    TextInputLayout layout = view.findViewById(R.id.create_password_wrapper);
                    layout.setError(context.getString(com.fenvilix.R.string.registration__signup__password_invalid));
                } else {
                    // checkPhoneNumber reads the phone field and the mPrefix field directly, not
                    // these parameters, and shows its own errors. The toast is shown only when it
                    // returns false.
                    if (checkPhoneNumber()) {
                        // Set phone here.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            // First store the plain entered number.
                            regSettings.setPhoneNumberEntered(phoneNumber);
                            // By this point checkPhoneNumber has confirmed mPrefix is non-empty
                            // and starts with "+" or "00".
                            String fullNumber = formatInternationalNumber(mPrefix, phoneNumber);
                            regSettings.setDevicePhoneNo(fullNumber);
                        }

                        return true;
                    } else {
                        Toast.makeText(context, com.fenvilix.R.string.common__error_missing_information, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
                layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
            }
        }

        return false;
    }

    /**
     * Same email and password rules as the other overloads, plus the auth code. Reaching the final
     * check on the code returns true or false directly.
     */
    private boolean validateFields(String email, String pword, String authcode) {
        Log.d(LOG_TAG, "validateFields(): policyNo entered: " + !TextUtils.isEmpty(authcode));
        if (!TextUtils.isEmpty(email)) {
            if (email.contains("@") && email.contains(".")) {
                if (!TextUtils.isEmpty(pword) && pword.length() >= 6 && regularExpressionMatch(pword, 2)) {
                    // The condition groups as (required and empty) or shorter than four, so any
                    // code under four characters, including an empty one, fails here. Example:
                    // "123" fails, "1234" passes.
                    if (this.regSettings.isAuthCodeRequired() && TextUtils.isEmpty(authcode) || authcode.length() < 4) {
                        Log.d(LOG_TAG, "isAuthCodeRequired() policyNo invalid");
                        TextInputLayout layout = view.findViewById(R.id.create_policy_no_wrapper);
                        layout.setError(context.getString(com.fenvilix.R.string.common__error_missing_information));
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    TextInputLayout layout = view.findViewById(R.id.create_password_wrapper);
                    layout.setError(context.getString(com.fenvilix.R.string.registration__password_invalid));
                }
            } else {
                TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
                layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
            }

        } else {
            TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
            layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
        }
        return false;
    }

    /**
     * Plain email and password check used when no phone number is entered and no auth code is
     * needed. It sets the same field errors as the other overloads.
     */
    private boolean validateFields(String email, String pword) {
        if (TextUtils.isEmpty(email)) {
            TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
            layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
        } else {
            if (email.contains("@") && email.contains(".")) {
                if (TextUtils.isEmpty(pword) || pword.length() < 6 || !regularExpressionMatch(pword, 2)) {
                    TextInputLayout layout = view.findViewById(R.id.create_password_wrapper);
                    layout.setError(context.getString(com.fenvilix.R.string.registration__password_invalid));
                } else {
                    return true;
                }
            } else {
                TextInputLayout layout = view.findViewById(R.id.create_email_wrapper);
                layout.setError(context.getString(com.fenvilix.R.string.common__must_enter_email));
            }
        }
        return false;
    }

    /**
     * Sets the text on the first TextView child of the Google button; if none is found the text
     * stays unchanged.
     */
    private void setGoogleButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Builds the stored full number from the prefix and the local number. Example: prefix "0044"
     * and number "07700" become "+44" and "7700", giving "+447700". Prefix "+1" and number "555"
     * give "+1555".
     */
    private String formatInternationalNumber(String prefix, String phoneNumber) {
        String number = prefix;
        // A "00" prefix becomes "+", but only when digits follow it; "00" on its own is kept as it
        // is.
        if (number.startsWith("00") && number.length()>2) {
            number = '+' + number.substring(2);
        }
        // Only one leading zero of the local number is dropped.
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1);
        }
        number += phoneNumber;
        return number;
    }

    /**
     * Fills the country spinner with a name-sorted list whose closed view shows the dialling
     * prefix, records the chosen prefix in mPrefix, and preselects the country whose prefix
     * matches the SIM's country.
     */
    private void autoSelectPrefix() {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returning here leaves countrySpinner null, so phone validation then fails in
        // checkPhoneNumber.
        if (telManager == null) {
            return;
        }
        // Get the countries from string resources.
        String[] cList = context.getResources().getStringArray(com.fenvilix.healthchecker.R.array.common__countries);
        // Create country objects from imported list.
        final List<CountryDTO> countries = CountryDTO.createCountryList(cList);
        // Sort list.
        Collections.sort(countries, (country1, country2) -> country1.getName().compareTo(country2.getName()));

        // Find the spinner view.
        countrySpinner = view.findViewById(R.id.countrycode_spinner);
        // population.
        ArrayAdapter<CountryDTO> items = new ArrayAdapter<CountryDTO>(context, com.fenvilix.healthchecker.R.layout.spinner_item, countries) {
            // The closed spinner shows only the prefix of the selected country, in black; the loop
            // stops at the row that equals position, so it is the same as reading
            // countries.get(position).
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(android.R.layout.simple_spinner_item, null);
                TextView tv = v.findViewById(android.R.id.text1);

                for (int i = 0; i < countries.size(); i++) {
                    if (i == position) {
                        tv.setTextColor(getResources().getColor(com.fenvilix.healthchecker.R.color.black));
                        tv.setText(countries.get(i).getPrefix());
                        break;
                    }
                }
                return v;
            }
        };
        // The open dropdown uses the adapter's default rows, which show each CountryDTO's toString
        // text.
        items.setDropDownViewResource(com.fenvilix.healthchecker.R.layout.spinner_dropdown_item);
        // Assign adapter to spinner
        countrySpinner.setAdapter(items);

        // Listen for selection.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CountryDTO dtoSelect = (CountryDTO) adapterView.getItemAtPosition(i);

                // An empty prefix is ignored and the previous mPrefix is kept.
                if (!TextUtils.isEmpty(dtoSelect.getPrefix()) && countrySpinner != null) {
                    Log.d(LOG_TAG, "Country name: " + dtoSelect.getName());
                    mPrefix = dtoSelect.getPrefix();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Set default country.
        String countryCode = telManager.getSimCountryIso();
        // Without a SIM country ISO there is no default; mPrefix then comes only from a spinner
        // selection.
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        // CountryCodeUtils maps the ISO code to a dialling prefix, and the loop below selects the
        // first country whose prefix is exactly equal to it.
        String countryPrefix = CountryCodeUtils.getPhone(countryCode);
        // Select the country matching the SIM prefix.
        if (!TextUtils.isEmpty(countryPrefix)) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getPrefix().contentEquals(countryPrefix)) {
                    mPrefix = countries.get(i).getPrefix();
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
   }

   /**
    * Returns true only when the phone field, if there is one, holds at least four characters and
    * the spinner exists with an mPrefix starting with "+" or "00". Example: "123" fails on length,
    * and "44" as a prefix fails the start check.
    */
   private boolean checkPhoneNumber() {
        Boolean valid = true;
        // Check phone number.
        TextInputLayout phoneLayout = view.findViewById(R.id.phone_num_wrapper);
        // The spinner's selected view is the TextView made in the adapter's getView, so prefix
        // errors are shown on the prefix text itself.
        TextView errorText = countrySpinner != null ? (TextView)countrySpinner.getSelectedView() : null;

        if (phoneNumberTxt != null) {
            String phoneNumber = phoneNumberTxt.getText().toString();
            // The phone check returns at once, so prefix errors are not shown until the number is
            // long enough.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 4) {
                if (phoneLayout != null) {
                    String errorPhone = context.getString(com.fenvilix.R.string.registration__invalid_phone_no);
                    phoneLayout.setError(errorPhone);
                }
                return false;
            }
        }
        // Check prefix.
        if (countrySpinner != null) {
            // Prefix errors set valid to false instead of returning, so the method still ends in
            // one place.
            if(TextUtils.isEmpty(mPrefix)) {
                if (errorText != null) {
                    Log.d(LOG_TAG, "mPrefix is empty");
                    errorText.setError(getString(com.fenvilix.R.string.registration__no_prefix_error));
                }
                valid = false;
            } else if (!mPrefix.startsWith("+") && !mPrefix.startsWith("00")) {
                if (errorText != null) {
                    Log.d(LOG_TAG, "mPrefix does not start with + or 00");
                    errorText.setError(getString(com.fenvilix.R.string.registration__invalid_prefix_error));
                }
                valid = false;
            } else {
                // A valid prefix clears the phone layout's error; this runs only after the length
                // check has passed.
                phoneLayout.setErrorEnabled(false); // Reset error to none.
            }
        } else {
            // With no country spinner there is no prefix to check, so the phone check fails.
            return false;
        }

        return valid;
    }

    /**
     * Chooses a pattern by the number which: 0 letters and digits only, 1 email, 2 password, 3
     * digits only. The shown code calls it only with 2.
     */
    private boolean regularExpressionMatch(String string, int which) {
        //// initialize the Pattern and Matcher object and check whether the pattern is valid or not
        Pattern pattern;
        String patternStr = "";
        Matcher matcher;
        // which is 0 for user first name validation
        if (which == 0) {
            patternStr = "^[a-zA-Z0-9]*$";
        } else if (which == 2) {
            // Used with find(), this succeeds when some position starts a run of seven or more
            // ASCII letters or digits and a digit appears somewhere from that position onward.
            // Example: "abc1234" passes and "abcdefg" fails.
            patternStr = "((?=.*\\d{1})[a-zA-Z0-9]{7,})";
        } else if (which == 1) {
            // which is 1 for email validation
            patternStr = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        } else if (which == 3) {
            patternStr = "^[0-9]*$";
        }
        // Any other value of which leaves the pattern empty, and an empty pattern matches every
        // input.
        pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(string);
        // find() rather than matches(), so the anchored patterns 0, 1 and 3 cover the whole
        // string, while pattern 2 only needs to match somewhere inside it.
        return matcher.find();
    }
}
