/*
 * Builds a fixed-size pool whose queue is a PriorityBlockingQueue, so waiting tasks are taken in
 * compareTo order rather than arrival order.
 */
package com.belvilor.android.general_video.live.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 带权重的线程池: 提交的 PriorityTask 按其顺序 (compareTo) 执行
 */
public class PriorityThreadPoolExecutors {

	public static ExecutorService newFixedThreadPool(int nThreads) {
		return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>()) {
			@Override
			@SuppressWarnings("unchecked")
			protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
				// Without this override submit() would wrap a PriorityTask in a plain FutureTask,
				// which the queue could not order; a PriorityTask therefore has to be a
				// RunnableFuture itself.
				return runnable instanceof PriorityTask ? (RunnableFuture<T>) runnable : super.newTaskFor(runnable, value);
			}
		};
	}
}
