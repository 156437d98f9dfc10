package com.valvira.panqq;

/** Listener of the status events dispatched by MessageDispatcher3. */
public interface StatusEventListener {

	void onEvent(int code, int value);
}
