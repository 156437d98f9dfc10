/*
 * Forwards a posted Message to its owner's listener only when the owner's id is non-zero and
 * equals the Integer carried in message.obj; anything else is dropped.
 */
package com.valvira.panqq;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
    final HandlerOwner owner;

    MessageHandler(HandlerOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (this.owner.ownerId == 0) {
            return;
        }
        if (this.owner.ownerId != ((Integer)message.obj).intValue()) {
            return;
        }
        if (this.owner.listener != null) {
            this.owner.listener.handle(message);
            return;
        }
    }
}
