/*
 * Handler that, on any message, copies the owning DictionaryDialog's current message text into its
 * dialog, so the update runs on this handler's thread.
 */
package com.norriria.mobilecommerce.fragment;

import android.os.Handler;
import android.os.Message;

class DictionaryDialogHandler extends Handler {
    final PrihodTovaraFragment.DictionaryDialog owner;

    DictionaryDialogHandler(PrihodTovaraFragment.DictionaryDialog dictionaryDialog) {
        owner = dictionaryDialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        this.owner.dialog.setMessage(this.owner.message);
    }
}
