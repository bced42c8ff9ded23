/*
 * Two-button alert offered after the storage permission is refused: the settings button calls
 * onConfirm and cancel calls onCancel.
 */
package org.egret.hdw.view;

import android.app.AlertDialog;
import android.content.Context;

import org.egret.hdw.R;

/**
 * The storage permission was refused: the player may allow it in the app's settings.
 */
public class HdwSettingPermissionDialogView extends AlertDialog {
	private DialogListener dialogListener;

	public HdwSettingPermissionDialogView(Context context) {
		super(context);
		setMessage(context.getString(R.string.hdw_setting_permission_message));
		setButton(BUTTON_POSITIVE, context.getString(R.string.hdw_settings), (dialog, which) -> dialogListener.onConfirm());
		// Both lambdas read dialogListener when clicked; opening the settings screen is left to
		// the listener.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.hdw_cancel), (dialog, which) -> dialogListener.onCancel());
	}

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public interface DialogListener {
		void onConfirm();

		void onCancel();
	}
}
