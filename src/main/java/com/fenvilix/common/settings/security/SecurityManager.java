/*
 * Shows the PIN entry dialog or the countdown dialog on the calling activity's support fragment
 * manager and hands the callback to the dialog. The public fields isMessage and messagePosition
 * pick the PIN dialog variant, so they must be set before EnterPin is called.
 */
package com.fenvilix.common.settings.security;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.settings.security.dialogfragments.CountdownDialog;
import com.fenvilix.common.settings.security.dialogfragments.EnterPinDialog;

public class SecurityManager {
	private AppCompatActivity activity;
	public boolean isMessage;
	public int messagePosition;

	public void EnterPin(Activity callingActivity, IDialogCallback callback) {
		// The cast throws ClassCastException unless the activity is an AppCompatActivity, whose
		// support fragment manager is needed to show the dialog.
		activity = (AppCompatActivity) callingActivity;
		EnterPinDialog pinDialog = isMessage ? EnterPinDialog.newInstance(messagePosition, callback) : EnterPinDialog
				.newInstance(callback);
		pinDialog.show(activity.getSupportFragmentManager(), "Security Dialog");
	}

	public void Countdown(Activity callingActivity, IDialogCallback callback) {
		activity = (AppCompatActivity) callingActivity;
		CountdownDialog countdownDialog = CountdownDialog.newInstance(callback);
		countdownDialog.show(activity.getSupportFragmentManager(), "Security Dialog");
	}

}
