/*
 * Asks the user for a provider ID on a player page and checks it with a web service before moving
 * on. Both the keyboard's send action and the submit button run handleSubmission, which trims the
 * input, shows an inline error when it is empty, and otherwise shows a progress dialog and calls
 * runIdVerification. The Retrofit callback removes that dialog, stores a valid ID through
 * DiagnosticsSettingsAdapter and advances the player, or shows an error dialog for an invalid ID
 * or a failed request.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.webservices.ProviderIdWS;
import com.fenvilix.healthchecker.webservices.dto.ProviderIdValidDto;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProviderIdFragment extends PlayerBaseFragment {

    /**
     * Held as fields because handleSubmission reads the text and sets the error after onCreateView
     * has returned.
     */
    TextInputLayout inputLayout;
    TextInputEditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_provider_id, container, false);

        inputLayout = (TextInputLayout) rootView.findViewById(R.id.editTextLayout);

        editText = (TextInputEditText) rootView.findViewById(R.id.providerIdEditTxt);

        if (editText != null) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the send action submits; returning false for other actions leaves them
                    // to the editor's default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        handleSubmission();
                        return true;
                    }
                    return false;
                }
            });
        }

        Button submitButton = (Button) rootView.findViewById(R.id.submitButton);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSubmission();
                }
            });
        }

        return rootView;
    }

    private void handleSubmission () {
        if (editText != null) {
            // Focus is cleared and the soft keyboard hidden before any error or dialog appears.
            editText.clearFocus();
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Trimming means input made only of spaces counts as empty.
            String providerId = editText.getText().toString().trim();
            if (TextUtils.isEmpty(providerId) && inputLayout != null) {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(context.getString(R.string.health_checker__enter_cid));
            } else {
                if (inputLayout != null) {
                    // A previous error is cleared before a new attempt.
                    inputLayout.setErrorEnabled(false);
                }
                // The progress dialog stays up until one of the callbacks removes it.
                ProgressDialog.add(getActivity().getSupportFragmentManager());
                runIdVerification(providerId);
            }
        }
    }

    @Override
    public void selected() {
        super.selected();

        // Each time the page is selected the keyboard is forced open for the ID field;
        // handleSubmission hides it again.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void runIdVerification (final String providerId) {
        // The request carries the tag code from the hub settings together with the entered ID.
        String test_code = Hub.getSettings(context).getTagCode();

        ProviderIdWS providerIdWS = new ProviderIdWS(context);
        providerIdWS.verifyProviderId(test_code, providerId, new Callback<ProviderIdValidDto>() {
            @Override
            public void success(ProviderIdValidDto providerIdValidDto, Response response) {
                handleValidation(providerIdValidDto, response);
            }

            public void handleValidation (ProviderIdValidDto providerIdValidDto, Response response) {
                // If the fragment was detached while the request ran, the callback does nothing,
                // including leaving the progress dialog alone.
                if (getActivity() == null) return;
                ProgressDialog.remove(getActivity().getSupportFragmentManager());

                if (providerIdValidDto.isValid()) {
                    DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
                    // The ID is saved only after the service confirms it, and before advancing.
                    adapter.setProviderId(providerId);

                    getPlayer().nav().goNext();
                } else {
                    // An invalid ID reuses the enter-ID prompt as its message, and the user stays
                    // on this page to try again.
                    showErrorDialog(context.getString(R.string.health_checker__enter_cid));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() == null) return;
                ProgressDialog.remove(getActivity().getSupportFragmentManager());

                // Only a network-kind error gets the lost-connection message; any other kind gets
                // the generic one.
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    showErrorDialog(context.getString(R.string.common__lost_wifi_connection));
                } else {
                    showErrorDialog(context.getString(R.string.common__whoops));
                }
            }
        });
    }

    private void showErrorDialog(String message) {
        // Not cancelable, so the only way out is OK, which just dismisses and leaves the field
        // ready for another try.
        new android.support.v7.app.AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
