/*
 * Two-button alert that asks before a repair: the repair button calls onOk and cancel calls
 * onCancel. Clearing and reloading are done by the listener, not here.
 */
package org.egret.hdw.view;

import android.app.AlertDialog;
import android.content.Context;

import org.egret.hdw.R;

/**
 * Repair: clears the downloaded game and loads it again.
 */
public class HdwRepairDialogView extends AlertDialog {
	private DialogListener dialogListener;

	public HdwRepairDialogView(Context context) {
		super(context);
		setMessage(context.getString(R.string.hdw_repair_message));
		setButton(BUTTON_POSITIVE, context.getString(R.string.hdw_repair), (dialog, which) -> dialogListener.onOk());
		// The listener is looked up at click time, so it may be attached after construction.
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
