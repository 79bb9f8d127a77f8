/*
 * Keeps the context given at construction so callers can show a one-button dialog from just a
 * message string.
 */
package com.app.applocker.applock.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows short messages to the user in a dialog with an OK button.
 */
public class AlertMessages {
	private Context context;

	public AlertMessages(Context context) {
		this.context = context;
	}

	public void showCustomMessage(String message) {
		// The OK button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
