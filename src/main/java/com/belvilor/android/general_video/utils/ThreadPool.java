package com.belvilor.android.general_video.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台线程池 for short disk and database jobs. */
public class ThreadPool {

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	public static void execute(Runnable runnable) {
		sExecutor.execute(runnable);
	}
}
