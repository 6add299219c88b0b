/*
 * Collects an authorization code during registration, checks it, stores it and then hands control
 * to the device controller. onCreate loads the registration settings, and onCreateView inflates
 * the layout and wires the next button and the text field. A click runs submit, which checks the
 * text, saves it through validateField and then calls DeviceController.go with an empty string.
 * The next button stays disabled while the field is empty, and any edit clears an error that is
 * showing.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class AuthCodeFragment extends PlayerBaseFragment implements IPlayFragment {
    private final String TAG = "AuthCodeFragment";
    RegSettings regSettings;
    EditText policyNo;
    View view;
    Button nextButton;
    private TextInputLayout policyNoTextInputLayout;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
        // Loaded here, before any view exists, because validateField reads and writes these
        // settings when the user submits.
        regSettings = RegSettings.get(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_authcode_verify, container, false);
        wireView();
        return view;
    }

    // ======================================================================================================================
// VIEW SYNCHRONIZATION
// ======================================================================================================================
    private void wireView() {
        // The button is set up first because the field's text watcher enables or disables it on
        // every edit.
        configureNextButton();
        configurePolicyField();
    }

    private void configureNextButton() {
        nextButton = (Button) view.findViewById(com.fenvilix.R.id.next_button);
        // Starts disabled because the field is empty when inflated, and afterTextChanged enables
        // it once text is typed.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(view -> {
            Log.d(TAG, "onClick(view)");
            submit();
        });
    }

    private void configurePolicyField() {
        policyNo = (EditText) view.findViewById(R.id.policy_no_edittext);
        policyNoTextInputLayout = (TextInputLayout) view.findViewById(R.id.policy_no_wrapper);
        policyNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any error left by a failed submit as soon as the user edits the text.
                if (policyNoTextInputLayout != null)
                    policyNoTextInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String policyNoStr = policyNo.getText().toString();
                nextButton.setEnabled(!TextUtils.isEmpty(policyNoStr));
            }
        });
    }

    private void submit() {
        Log.d(TAG, "submit()");
        // Stops without navigating when the text is empty or fails validation, so only a saved
        // code moves on.
        if (TextUtils.isEmpty(policyNo.getText().toString()) || !validateField(policyNo.getText().toString()))
            return;
        // Save and next
        DeviceController.go(context, "");
    }

    private boolean validateField(String policyNo) {
        // When the settings require a code, text shorter than four characters fails: "abc" shows
        // the missing-information error and returns false, while "abcd" is stored. When no code is
        // required, any text passes.
        Log.d(TAG, "validateField(): policyNo: " + policyNo);
        // Validate
        if (regSettings.isAuthCodeRequired() && (TextUtils.isEmpty(policyNo) || policyNo.length() < 4)) {
            Log.d(TAG, "isAuthCodeRequired() policyNo: " + policyNo);
            policyNoTextInputLayout.setError(context.getString(com.fenvilix.R.string.common__error_missing_information));
            return false;
        }
        Log.d(TAG, "validateFields(): setAuthCode()");
        // Stored trimmed, so spaces the user typed before or after the code are not kept.
        regSettings.setAuthCode(policyNo.trim());
        return true;
    }
}
