/*
 * Handler that, on any message, copies the CreateCheckFragment dictionary dialog's current message
 * field into its dialog; the Message contents are ignored.
 */
package com.norriria.mobilecommerce.fragment;

import android.os.Handler;
import android.os.Message;

class DictionaryDialogHandler extends Handler {
    final CreateCheckFragment.DictionaryDialog dictionaryDialog;

	DictionaryDialogHandler(CreateCheckFragment.DictionaryDialog dictionaryDialog) {
        this.dictionaryDialog = dictionaryDialog;
    }

	@Override
	public void handleMessage(Message msg) {
        dictionaryDialog.dialog.setMessage(dictionaryDialog.message);
    }
}
