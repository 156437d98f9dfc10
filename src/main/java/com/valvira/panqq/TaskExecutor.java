package com.valvira.panqq;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool that runs the work of BackgroundTask.
 */
public class TaskExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(PriorityRunnable runnable) {
		executor.execute(runnable);
	}
}
