/*
 * Single-button alert shown when storage is short; its button calls the listener's onSure.
 */
package org.egret.hdw.view;

import android.app.AlertDialog;
import android.content.Context;

import org.egret.hdw.R;

/**
 * Not enough free storage for the game's download.
 */
public class HdwFileDialogView extends AlertDialog {
	private DialogListener dialogListener;

	public HdwFileDialogView(Context context) {
		super(context);
		setMessage(context.getString(R.string.hdw_file_message));
		// The listener is read when the button is pressed, so setDialogListener may come after the
		// constructor but must come before show.
		setButton(BUTTON_POSITIVE, context.getString(R.string.hdw_ok), (dialog, which) -> dialogListener.onSure());
	}

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public interface DialogListener {
		void onSure();
	}
}
