package com.valvira.panqq;

import android.os.Message;

/** Owner of a MessageHandler/MessageResultHandler: its id, its message listener and the result texts by code. */
public abstract class HandlerOwner {
	int ownerId;
	Listener listener;

	abstract String getResult(int code);

	interface Listener {
		void handle(Message message);
	}
}
