/*
 * Drives the six-digit verification-code screen of phone validation by wiring its input fields,
 * buttons and two view-model status streams. Digits typed into the fields are stored position by
 * position in the activity-scoped PhoneValidationViewModel, and the submit button asks it to
 * validate the assembled code. One observer receives events from both codeValidationStatus and
 * codeReadStatus. It turns each status string into a progress dialog, an error dialog, a snackbar
 * or a navigation step. When the RECEIVE_SMS permission is denied, the fragment either asks again
 * through a persistent snackbar or records in PhoneValidationSettings that the snackbar should
 * stop appearing.
 */
package com.fenvilix.phonevalidation.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.phonevalidation.R;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;
import com.fenvilix.phonevalidation.model.ValidationStatus;
import com.fenvilix.phonevalidation.state.PhoneValidationSettings;
import com.fenvilix.phonevalidation.ui.utils.Alerts;
import com.fenvilix.phonevalidation.ui.utils.CodeEntryTextWatcher;
import com.fenvilix.phonevalidation.ui.utils.MarkdownUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.markdown4j.Markdown4jProcessor;

public class VerifyCodeFragment extends PhoneValidationBaseFragment {

    /**
     * Root view inflated in onCreateView. Every findViewById in selected() and in the code-entry
     * setup reads from it, so those calls need onCreateView to have run first.
     */
    private View view;
    /**
     * Holds the dialog shown for a busy status, so the next event can dismiss it before showing
     * anything else.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that unSelected() can dismiss the indefinite-length permission snackbar, which would
     * otherwise stay on screen.
     */
    private Snackbar permissionSnackbar;
    /**
     * Kept as a field rather than a local because the sixth digit's watcher enables it after
     * typing.
     */
    private Button submitBtn;
    /**
     * Obtained through the activity, so the instance is shared with other fragments of the same
     * activity.
     */
    private PhoneValidationViewModel mViewModel;

    /**
     * Shared by both status streams. Events are dropped when they are null, when this page isn't
     * selected, or when they carry no content or an empty status.
     */
    private Observer<Event<ValidationStatus>> eventObserver = new Observer<Event<ValidationStatus>>() {
        @Override
        public void onChanged(Event<ValidationStatus> event) {

            if (event == null) {
                return;
            }

            // Ignore updates while this page isn't selected
            if (!VerifyCodeFragment.this.isSelected()) {
                return;
            }

            ValidationStatus validationStatus = event.getContentIfNotHandled();

            // A null content or a null or empty status string ends handling without touching the
            // dialog that is currently shown.
            if (validationStatus == null || TextUtils.isEmpty(validationStatus.getCurrentStatus())) {
                return;
            }

            // The previous status's dialog is dismissed before the switch, so a busy dialog ends
            // when ERROR, NO_CODE_FOUND or CODE_VALIDATED arrives. A status not listed below only
            // dismisses it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (validationStatus.getCurrentStatus()) {
                case "WEBCALL_IN_PROGRESS":

                    // Indeterminate dialog with an empty title. It stays up until the next
                    // non-empty status event reaches this observer.
                    progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.common__please_wait), true);
                    break;

                case "ERROR":

                    // An ERROR status with no Retrofit error shows nothing beyond dismissing the
                    // dialog.
                    if (validationStatus.getRetrofitError() != null) {
                        // Starts from the generic message for the error kind. Server code 207
                        // replaces it with the invalid-code message and 208 with the expired-code
                        // message; any other code keeps the generic text.
                        String errorString = ErrorResponse.getDefaultErrorString(context, validationStatus.getRetrofitError().getKind());

                        String errorCode = ErrorResponse.getErrorCode(validationStatus.getRetrofitError());

                        if (errorCode.equalsIgnoreCase("207")) {

                            errorString = context.getResources().getString(R.string.common__code_invalid_error);

                        } else if (errorCode.equalsIgnoreCase("208")) {

                            errorString = context.getResources().getString(R.string.common__code_expired_error);
                        }

                        Alerts.showErrorDialog(getActivity(), errorString);
                    }

                    break;

                case "READING_CODE":

                    // The same busy-dialog handling applies while a detected SMS is being read for
                    // its code.
                    progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.registration__sms_detected), true);

                    break;

                case "NO_CODE_FOUND":
                    SnackBarProvider.showSnackBar(view, getString(R.string.registration__sms_detect_failed));

                    break;

                case "CODE_VALIDATED":

                    // A validated code ends this step through the player's navigator.
                    getPlayer().nav().complete();

                    break;

            }

        }
    };

    /**
     * Hides the keyBoard
     */
    public static void hideKeyboard(View view, Context context) {

        // A null view makes this a no-op. Otherwise the soft keyboard on the view's window is
        // hidden with no flags, and a missing input service is tolerated.
        if (view != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {

                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.verify_code_fragment, container, false);

        // Must run before the observers and initCodeEntryFields, because both use mViewModel.
        mViewModel = ViewModelProviders.of(getActivity()).get(PhoneValidationViewModel.class);

        // The fragment is the lifecycle owner, so LiveData stops delivering updates to this
        // observer once the fragment is destroyed.
        mViewModel.codeValidationStatus.observe(this, eventObserver);

        mViewModel.codeReadStatus.observe(this, eventObserver);

        // The watchers created here capture mViewModel and read from view, so this call must
        // follow both assignments above.
        initCodeEntryFields();

        view.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hides the keyboard since the click is coming from the root layout
                hideKeyboard(view, context);

                // Returning true consumes the touch on the root layout after the keyboard is
                // hidden.
                return true;
            }
        });

        // Hide the skip button when skipping isn't allowed
        Button skipButton = view.findViewById(R.id.skip_button);

        if (skipButton != null) {

            // When skipping isn't allowed, the button is set to GONE, so it takes no space in the
            // layout.
            if (!skipOptionAllowed()) {

                skipButton.setVisibility(View.GONE);

            } else {

                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping cancels the flow through the navigator instead of moving
                        // forward.
                        getPlayer().nav().cancel();
                    }
                });
            }
        }

        // Resend Code Button
        Button resendBtn = view.findViewById(R.id.resendCodeBtn);

        if(resendBtn != null) {
            // The markdown-formatted label is used only when the markdown4j class can be loaded;
            // otherwise the plain resend text is set.
            if (MarkdownUtils.isMarkdownLibAvailable()) {

                Markdown4jProcessor markdown4jProcessor = new Markdown4jProcessor();

                try {
                    String html = markdown4jProcessor.process(context.getString(R.string.registration__signup__verify_sms_resend));
                    resendBtn.setText(HtmlUtils.fromHtml(context, html));
                } catch (IOException e) {
                    // If processing fails, the button keeps the text from its layout.
                    e.printStackTrace();
                }

            } else {
                resendBtn.setText(context.getString(R.string.registration__resend_code));
            }

            resendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Go back so the verification code can be resent
                    getPlayer().nav().goBack();

                }
            });
        }

        //Submit Code Button
        submitBtn = view.findViewById(R.id.codeSubmitBtn);

        if(submitBtn != null) {

            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submission needs a non-empty code in the view model; an empty code only
                    // shows a short toast.
                    if (!TextUtils.isEmpty(mViewModel.getVerificationCode())) {
                        mViewModel.submitCodeClicked();
                    } else {
                        Toast.makeText(context, R.string.registration__empty_code, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Initialize the 6 digit code entry EditTexts
     */
    private void initCodeEntryFields() {

        // Each of the first five fields gets a CodeEntryTextWatcher that holds a weak reference to
        // the next field and its own position, 0 to 4. The sixth field has an inline watcher that
        // writes position 5.
        EditText editText1 = view.findViewById(R.id.codeEditText1);
        EditText editText2 = view.findViewById(R.id.codeEditText2);
        EditText editText3 = view.findViewById(R.id.codeEditText3);
        EditText editText4 = view.findViewById(R.id.codeEditText4);
        EditText editText5 = view.findViewById(R.id.codeEditText5);
        EditText editText6 = view.findViewById(R.id.codeEditText6);

        // Focus starts on the first digit.
        editText1.requestFocus();

        editText1.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(editText2), mViewModel, 0));

        editText2.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(editText3), mViewModel, 1));

        editText3.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(editText4), mViewModel, 2));

        editText4.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(editText5), mViewModel, 3));

        editText5.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(editText6), mViewModel, 4));

        editText6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String digit = editable.toString();

                // An empty edit, such as deleting the last digit, leaves the stored position 5
                // unchanged. The submit button is enabled in either case.
                if (!TextUtils.isEmpty(digit)) {
                    mViewModel.setVerificationCodeAt(5, digit);
                }

                if (submitBtn != null) {
                    submitBtn.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void selected() {
        super.selected();

        // Refreshes the shown phone number each time this page becomes selected.
        TextView numDisplayText = view.findViewById(R.id.numDisplayText);

        if(numDisplayText != null) {
            numDisplayText.setText(mViewModel.getFormattedPhoneNumber());
        }
    }

    private void showSnackbar() {

        // Requires an attached activity. The snackbar is anchored to the activity's content view
        // and lasts until it is dismissed.
        if (getActivity() == null) {
            return;
        }

        permissionSnackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content),
                context.getString(R.string.registration__ask_sms_detect), Snackbar.LENGTH_INDEFINITE);

        TextView textView = permissionSnackbar.getView().findViewById(android.support.design.R.id.snackbar_text);

        if (textView != null) {
            // Lets the permission explanation wrap to at most five lines.
            textView.setMaxLines(5);
        }
        permissionSnackbar.setAction(context.getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 101. The result comes back through onRequestPermissionsResult,
                // which acts on the first grant result regardless of the code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, 101);
            }
        }).show();

    }

    @Override
    public void unSelected() {
        super.unSelected();

        if(permissionSnackbar != null) {
            permissionSnackbar.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a denied first result is handled; a grant or an empty result array does nothing
        // here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            // If the system still allows a rationale, the snackbar is offered again. Otherwise the
            // stored setting turns off future SMS-permission snackbars.
            if (getActivity() != null && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.RECEIVE_SMS)) {

                showSnackbar();

            } else {

                // Stop showing the SMS permission snackbar
                PhoneValidationSettings settings = new PhoneValidationSettings(context);
                settings.setShowSmsPermissionSnackbar(false);
            }
        }
    }

}
