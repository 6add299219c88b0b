/*
 * Collects an email address, checks it, and asks the RecommendationSendEmailManager instance to
 * send a support request. The result comes back through observer callbacks. The observer is added
 * in selected and removed in unSelected, so callbacks reach this screen only while it is active. A
 * submit shows a modal progress dialog, which both outcomes remove. Success records analytics and
 * advances the player, while failure shows an error dialog.
 */
package com.fenvilix.healthchecker.recommendations.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.recommendations.webservices.RecommendationSendEmailManager;

import retrofit.RetrofitError;

/**
 * Screen giving the user the option to submit a support email request
 */

public class SendEmailFragment extends PlayerBaseFragment implements RecommendationSendEmailManager.RecommendationSendEmailObserver {

    private TextInputLayout emailLayout;
    private EditText emailEditText;
    private View rootView;
    /**
     * Makes sure the progress dialog is added only once and removed only if it was added.
     */
    private boolean progressShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_recommendations_send_email, container, false);

        emailLayout = (TextInputLayout) rootView.findViewById(R.id.emailTextInputLayout);
        emailEditText = emailLayout.getEditText();

        AppCompatButton sendEmailButton = (AppCompatButton) rootView.findViewById(R.id.recommendation_send_email_button);
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When the field loses focus, the soft keyboard is hidden.
                    hideKeyboard();
                }
            }
        });

        return rootView;
    }

    @Override
    public void selected() {
        // Registers before the analytics event and before the base class runs its own selection
        // handling.
        RecommendationSendEmailManager.getInstance(context).addObserver(this);
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_EMAIL_IMEI_TEST_COMPLETE);
        super.selected();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        RecommendationSendEmailManager.getInstance(context).removeObserver(this);
    }

    /**
     * Progress is shown only after validation passes, and the trimmed text is what gets sent.
     */
    private void submitEmail() {
        if (validateEmailInput()) {
            showProgress();
            sendEmail(emailEditText.getEditableText().toString().trim());
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The root view's window token identifies the window whose keyboard is hidden, and the
            // 0 means no flags.
            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    private boolean validateEmailInput() {
        if (emailLayout == null) {
            return false;
        }

        // The field is fetched again from the layout. A null layout or null field counts as
        // invalid input.
        EditText emailEditText = emailLayout.getEditText();
        if (emailEditText == null) {
            return false;
        }

        boolean valid = isValidEmail(emailEditText.getEditableText().toString().trim());

        if (valid) {
            // Passing an empty string clears any error shown by an earlier failed attempt.
            emailLayout.setError("");
            return true;
        } else {
            emailLayout.setError(context.getString(R.string.recommendations__invalid_email_address));
        }
        return false;
    }

    private void showProgress() {
        if (!progressShown) {
            progressShown = true;
            // This relies on getActivity being non-null, which holds while the user is tapping on
            // this screen.
            ProgressModalDialog.add(getString(R.string.common__please_wait), getActivity().getSupportFragmentManager());
        }
    }

    private void hideProgress() {
        if (progressShown) {
            // A callback may arrive after the activity is gone. The flag is reset either way so a
            // later submit can show progress again.
            if (getActivity() != null) {
                ProgressModalDialog.remove(getActivity().getSupportFragmentManager());
            }
            progressShown = false;
        }
    }

    /**
     * Checks whether the email given by user is in correct format
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends a support request email for the given address
     */
    private void sendEmail(String emailAddress) {
        RecommendationSendEmailManager.getInstance(context).sendEmail(emailAddress);
    }

    @Override
    public void onSuccessSendEmail() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.RECOMMENDATIONS_EMAIL_SENT);
        hideProgress();
        // Progress is removed before the player moves on to the next screen.
        getPlayer().nav().goNext();
    }

    @Override
    public void onFailureSendEmail(RetrofitError error) {
        hideProgress();
        if (getActivity() != null) {
            // The dialog cannot be cancelled by touching outside it, and the OK button's null
            // listener just dismisses it.
            AlertDialog mDialog = new AlertDialog.Builder(getActivity(),
                    com.fenvilix.R.style.AppCompatAlertDialogStyle)
                    .setMessage(context.getString(R.string.recommendations__send_email_error))
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.common__ok), null)
                    .create();
            mDialog.show();
        }
    }
}
