package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.SettingsAdapter;

/**
 * Asks for the PIN and reports to the callback whether it matches the stored one. The request code
 * passed back is the message position, or 0 when built without one.
 */
public class EnterPinDialog extends BaseDialogFragment {

	private static final String MESSAGE_POSITION = "messagePosition";

	/**
	 * Held in memory only, so a dialog recreated by the system has no callback.
	 */
	private IDialogCallback callback;

	public static EnterPinDialog newInstance(IDialogCallback callback) {
		return newInstance(0, callback);
	}

	public static EnterPinDialog newInstance(int messagePosition, IDialogCallback callback) {
		EnterPinDialog fragment = new EnterPinDialog();
		Bundle args = new Bundle();
		args.putInt(MESSAGE_POSITION, messagePosition);
		fragment.setArguments(args);
		fragment.callback = callback;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int requestCode = getArguments() != null ? getArguments().getInt(MESSAGE_POSITION, 0) : 0;

		final EditText pinText = new EditText(getActivity());
		pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		return new AlertDialog.Builder(getActivity())
				.setTitle("Enter PIN")
				.setView(pinText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pin = new SettingsAdapter(getActivity()).getPin();
						boolean success = pin != null && pin.length() > 0 && pin.equals(pinText.getText().toString());
						if (callback != null) {
							callback.dialogCallback(success, requestCode);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.dialogCallback(false, requestCode);
						}
					}
				})
				.create();
	}
}
