package com.valvira.panqq.edit;

import com.valvira.panqq.client.callback.getCallBack;

/**
 * Passes the two mark values from the received data to the dialog's listener.
 */
class MarkResultCallback implements getCallBack {
    MarkUserDialog dialog;

    @Override
    public void onFailure(int ecode, String emsg) {
    }

    @Override
    public void onSuccess(int cmdid, byte[] data) {

        byte myMark = data[4];
        byte totalMark = data[8];
        dialog.listener.onSelect(myMark, totalMark);

    }
}
