/*
 * Handler that, on any message, copies the CreateOrderFragment sync dialog's current message field
 * into its dialog; the Message itself is ignored.
 */
package com.norriria.mobilecommerce.fragment;

import android.os.Handler;
import android.os.Message;

class CreateOrderSyncDialogHandler extends Handler {
    final CreateOrderFragment.SyncDialog syncDialog;

    CreateOrderSyncDialogHandler(CreateOrderFragment.SyncDialog syncDialog) {
        this.syncDialog = syncDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        syncDialog.dialog.setMessage(syncDialog.message);
    }
}
