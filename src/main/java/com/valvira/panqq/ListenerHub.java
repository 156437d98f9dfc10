package com.valvira.panqq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/** MessageListeners by key; a result for a key reaches its listener on the main thread. */
public class ListenerHub {
	static final Map<String, MessageListener> listeners = new HashMap<String, MessageListener>();

	private final Handler handler = new MessageDispatchHandler(this, Looper.getMainLooper());

	void deliverResult(String result, String key) {
		Message message = handler.obtainMessage(0, result);
		message.getData().putString("listenerKey", key);
		handler.sendMessage(message);
	}
}
