package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;

import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;

/**
 * Makes the user wait out a countdown (for example after wrong PIN entries). The callback gets
 * true when the countdown ends and false when the user cancels; the request code is always 0.
 */
public class CountdownDialog extends BaseDialogFragment {

	private static final long COUNTDOWN_MILLIS = 30 * 1000L;

	private IDialogCallback callback;
	private CountDownTimer timer;

	public static CountdownDialog newInstance(IDialogCallback callback) {
		CountdownDialog fragment = new CountdownDialog();
		fragment.callback = callback;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Please wait")
				.setMessage(getMessage(COUNTDOWN_MILLIS))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						stopTimer();
						if (callback != null) {
							callback.dialogCallback(false, 0);
						}
					}
				})
				.create();
		setCancelable(false);

		timer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				dialog.setMessage(getMessage(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				timer = null;
				dismissAllowingStateLoss();
				if (callback != null) {
					callback.dialogCallback(true, 0);
				}
			}
		}.start();

		return dialog;
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static String getMessage(long millisLeft) {
		return "Try again in " + ((millisLeft + 999) / 1000) + " seconds";
	}
}
