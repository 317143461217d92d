/*
 * Stand-in for Getui's GTC core (served by no registry): runs submitted tasks one after another
 * on a background (daemon) thread.
 */
package com.getui.gtc.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private static final TaskExecutor sInstance = new TaskExecutor();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "gtc");
		thread.setDaemon(true);
		return thread;
	});

	public static TaskExecutor getInstance() {
		return sInstance;
	}

	public void submit(Runnable task) {
		mExecutor.submit(task);
	}
}
