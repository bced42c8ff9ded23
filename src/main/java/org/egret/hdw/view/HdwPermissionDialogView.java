/*
 * Two-button alert explaining the storage request. OK calls onOk and cancel calls onCancel, both
 * on the one listener set through setDialogListener.
 */
package org.egret.hdw.view;

import android.app.AlertDialog;
import android.content.Context;

import org.egret.hdw.R;

/**
 * Why the storage permission is asked.
 */
public class HdwPermissionDialogView extends AlertDialog {
	private DialogListener dialogListener;

	public HdwPermissionDialogView(Context context) {
		super(context);
		setMessage(context.getString(R.string.hdw_permission_message));
		setButton(BUTTON_POSITIVE, context.getString(R.string.hdw_ok), (dialog, which) -> dialogListener.onOk());
		// Both buttons read the same field when pressed, so one listener answers both and must be
		// set before the dialog is shown.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.hdw_cancel), (dialog, which) -> dialogListener.onCancel());
	}

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public interface DialogListener {
		void onOk();

		void onCancel();
	}
}
