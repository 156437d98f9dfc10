package com.valvira.panqq;

/** Listener registered in ListenerHub under a key. */
public interface MessageListener {

	void onMessage(int what, String obj);
}
