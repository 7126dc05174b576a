/*
 * Shows a two-button confirm dialog and routes the taps to an Operation's positive or negative
 * method; the shorter overload labels the confirm button with the ok string.
 */
package com.galmetra.android.defaults.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmetra.android.defaults.R;

/**
 * 确认对话框
 */
public class DialogUtils {

	public interface Operation {
		void positive();

		void negative();
	}

	public static void showConfirmDialog(Activity activity, Operation operation, String title, String message) {
		showConfirmDialog(activity, operation, title, message, activity.getString(R.string.ok));
	}

	public static void showConfirmDialog(Activity activity, final Operation operation, String title, String message,
			String positiveButtonText) {
		// Each button also dismisses the dialog; cancelling with Back or an outside tap calls
		// neither method.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operation.positive();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operation.negative();
					}
				}).show();
	}
}
