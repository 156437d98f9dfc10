package com.valvira.panqq;

/** Receiver of a result. */
public interface ResultListener<T> {

	void onResult(T result);
}
