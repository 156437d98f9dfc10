/*
 * Android Handler that passes each message to its owner's listener, but only while
 * MessageHub.instance is non-null.
 */
package com.valvira.panqq;

import android.os.Handler;
import android.os.Message;

class OwnerHandler extends Handler {
    final MessageHub owner;

    OwnerHandler(MessageHub owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (MessageHub.instance != null) {
            this.owner.listener.handle(msg);
        }

    }
}
