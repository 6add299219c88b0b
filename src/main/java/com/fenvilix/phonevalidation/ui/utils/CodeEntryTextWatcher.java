package com.fenvilix.phonevalidation.ui.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;

import java.lang.ref.WeakReference;

/**
 * Watches one digit field of the verification code: stores the digit at its position in the view
 * model and moves focus to the next field.
 */
public class CodeEntryTextWatcher implements TextWatcher {
    private WeakReference<EditText> nextField;
    private PhoneValidationViewModel viewModel;
    private int index;

    public CodeEntryTextWatcher(WeakReference<EditText> nextField, PhoneValidationViewModel viewModel, int index) {
        this.nextField = nextField;
        this.viewModel = viewModel;
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        String digit = editable.toString();

        // A cleared field keeps its stored digit and focus stays where it is.
        if (!TextUtils.isEmpty(digit)) {
            viewModel.setVerificationCodeAt(index, digit);

            EditText next = nextField.get();
            if (next != null) {
                next.requestFocus();
            }
        }
    }
}
