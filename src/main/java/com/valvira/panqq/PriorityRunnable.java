package com.valvira.panqq;

/**
 * A Runnable handed to TaskExecutor together with the priority it was queued under.
 */
public class PriorityRunnable implements Runnable {
	private final Object priority;
	private final Runnable runnable;

	public PriorityRunnable(Object priority, Runnable runnable) {
		this.priority = priority;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.run();
	}
}
