/*
 * Shows an untitled, gray-backed, full-screen security question dialog whose submit button closes
 * it. onCreateDialog builds the dialog through one of two builders chosen by compactLayout and
 * then attaches the click listener.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;

public class SecurityQuestionDialog extends BaseDialogFragment {

	public static SecurityQuestionDialog newInstance() {
		SecurityQuestionDialog fragment = new SecurityQuestionDialog();
		return fragment;
	}

	/**
	 * Read only in onCreateDialog, so changing it after the dialog exists has no effect on that
	 * dialog.
	 */
	boolean compactLayout = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = compactLayout ? buildAltDialog() : buildDialog();
		bindSubmitButton(dialog);

		return dialog;
	}

	private Dialog buildDialog() {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		// Requested ahead of setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.GRAY));
		dialog.setContentView(R.layout.fragment_security_question_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	private Dialog buildAltDialog() {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.GRAY));
		dialog.setContentView(R.layout.fragment_security_question_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	private void bindSubmitButton(final Dialog dialog) {
		// The lookup searches the content view the builder set; if the layout has no
		// security_question_submit_button, it returns null and the next line throws
		// NullPointerException.
		Button submitButton = (Button) dialog.findViewById(R.id.security_question_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submitting only closes the dialog; nothing entered in the layout is read here.
				dialog.dismiss();
			}
		});
	}
}
