/*
 * Single-button alert whose reload button calls onOk; the reload itself is left to whoever set the
 * listener.
 */
package org.egret.hdw.view;

import android.app.AlertDialog;
import android.content.Context;

import org.egret.hdw.R;

/**
 * The game failed to load: the player reloads it.
 */
public class HdwLoadingDialogView extends AlertDialog {
	private DialogListener dialogListener;

	public HdwLoadingDialogView(Context context) {
		super(context);
		setMessage(context.getString(R.string.hdw_loading_fail_message));
		// dialogListener is looked up at click time, and AlertDialog dismisses itself after the
		// click either way.
		setButton(BUTTON_POSITIVE, context.getString(R.string.hdw_reload), (dialog, which) -> dialogListener.onOk());
	}

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public interface DialogListener {
		void onOk();
	}
}
