/*
 * Collects a staff ID and an invoice number, stores both in registration settings and moves the
 * player on. The continue button checks only that the staff ID is filled in; otherwise it shows a
 * toast and stays on the screen. The soft keyboard is toggled when the view is wired and hidden
 * before the player advances.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class StaffMemberDetailsFragment extends PlayerBaseFragment
		implements IPlayFragment {

	TextView staffIDField;
	TextView invoiceNoField;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the instance across configuration changes; the field references are set again in
		// wireView on every onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.staff_details_screen, container, false);
		wireView();
		return view;
	}

	private void wireView() {

        staffIDField = (TextView) view.findViewById(R.id.staff_id_field);
		invoiceNoField = (TextView) view.findViewById(R.id.invoice_no_field);

		Button continueButton = (Button) view.findViewById(R.id.sign_in_button);

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean completeForm = checkCompletion();
				if (!completeForm) {
					Toast.makeText(
                            view.getContext(),
							getString(com.fenvilix.R.string.registration__must_fill_staff_details),
							Toast.LENGTH_LONG).show();
				} else {
					dismissKeyboard();
					RegSettings regSettings = RegSettings.get(context);
					regSettings.setStaffId(staffIDField.getText().toString());
					regSettings.setInvoiceNo(invoiceNoField.getText().toString());

					// Navigation happens only after both values are saved, so the next scene can
					// read them from RegSettings.
					getPlayer().goNext();
				}
			}
		});

		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state each time the view is built.
		imm.toggleSoftInput(0, 0);

	}

	private boolean checkCompletion() {
        // The invoice number is not checked, so it may be saved empty.
        return staffIDField != null && staffIDField.getText().length() > 0;
    }

	private void dismissKeyboard() {

		Activity activity = getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getBaseContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard from both fields' windows, whichever field had focus.
		imm.hideSoftInputFromWindow(staffIDField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(invoiceNoField.getWindowToken(), 0);
	}



}
