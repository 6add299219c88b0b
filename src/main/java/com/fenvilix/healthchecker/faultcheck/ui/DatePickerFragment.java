package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Date picker for the purchase date of the fault check form. The chosen date is written into the
 * form's field and stored in FaultCheckPrefs, from where FaultReportEvent sends it.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Held weakly, so the dialog does not keep the form's views alive.
     */
    private WeakReference<EditText> dateInputRef;

    public static DatePickerFragment newInstance(WeakReference<EditText> dateInputRef) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.dateInputRef = dateInputRef;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Opens on the stored purchase date, or on today when none is stored yet.
        Calendar calendar = Calendar.getInstance();
        long purchaseDate = new FaultCheckPrefs(getActivity()).getPurchaseDate();
        if (purchaseDate > 0) {
            calendar.setTimeInMillis(purchaseDate);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A device cannot have been bought in the future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);

        // Epoch milliseconds of local midnight on the chosen day.
        new FaultCheckPrefs(view.getContext()).setPurchaseDate(calendar.getTimeInMillis());

        EditText dateInput = dateInputRef != null ? dateInputRef.get() : null;
        if (dateInput != null) {
            dateInput.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime()));
        }
    }
}
