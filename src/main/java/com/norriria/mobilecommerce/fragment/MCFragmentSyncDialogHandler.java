/*
 * Handler that, on any message, sets the MCFragment sync dialog's text to its current message
 * field, ignoring the Message.
 */
package com.norriria.mobilecommerce.fragment;

import android.os.Handler;
import android.os.Message;

class MCFragmentSyncDialogHandler extends Handler {
	final MCFragment.SyncDialog syncDialog;
	
	MCFragmentSyncDialogHandler(MCFragment.SyncDialog syncDialog) {
		this.syncDialog = syncDialog;
	}

	@Override
	public void handleMessage(Message msg) {
		syncDialog.dialog.setMessage(syncDialog.message);
    }
}
