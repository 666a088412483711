/*
 * Gives tasks a shared, bounded executor: execute is overridden to route every call through
 * threadPool via executeOnExecutor. Two more shared executors are exposed as static fields.
 */
package com.pridelix.easyvideo.android.task;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPoolTask<Params, Progress, Result> extends ExecutorAsyncTask<Params, Progress, Result> {
	
	
	// Bounded pool; when the queue is full the oldest waiting task is dropped.
	public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 5, 5, 
			TimeUnit.SECONDS, new ArrayBlockingQueue(50), new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r);
		}
		}, new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * Runs submitted work one task at a time, in submission order.
	 */
	public static Executor serialExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Five threads with an unbounded queue, so unlike threadPool it never drops work.
	 */
	public static Executor fixedPool = Executors.newFixedThreadPool(5);
	
	/**
	 * Being final, this method cannot be overridden, so subclasses cannot route execute to a
	 * different executor.
	 */
	public final ThreadPoolTask<Params, Progress, Result> execute(Params... params) {
		return (ThreadPoolTask<Params, Progress, Result>) super.executeOnExecutor(threadPool, params);
	}

}
