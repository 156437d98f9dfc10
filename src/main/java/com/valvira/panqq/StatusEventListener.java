package com.valvira.panqq;

/** Listener of the status events dispatched by StatusEventDispatcher. */
public interface StatusEventListener {

	void onEvent(int code, int value);
}
