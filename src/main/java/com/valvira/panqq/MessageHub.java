package com.valvira.panqq;

import android.os.Message;

/** Owner of an OwnerHandler: the live instance and the listener its messages go to. */
public class MessageHub {
	static MessageHub instance;
	Listener listener;

	interface Listener {
		void handle(Message message);
	}
}
