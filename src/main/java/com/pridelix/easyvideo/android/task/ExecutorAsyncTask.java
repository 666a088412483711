/*
 * Wraps doInBackground in a FutureTask whose done() hook posts the outcome to a shared main-thread
 * Handler. The cancelled flag decides whether onPostExecute or onCancelled runs there. A task
 * executes only once; a second executeOnExecutor throws.
 */
package com.pridelix.easyvideo.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task in the manner of android.os.AsyncTask, started on the executor the caller gives:
 * onPreExecute on the caller's thread, doInBackground on the executor, then onPostExecute (or
 * onCancelled) and onProgressUpdate on the main thread.
 */
public abstract class ExecutorAsyncTask<Params, Progress, Result> {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final AtomicBoolean cancelled = new AtomicBoolean();
	private boolean started;
	private FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so done() sees it and skips get(), which
		// would otherwise throw CancellationException. Cancelling before execution leaves future
		// null and returns false, yet the flag still makes the later run end in onCancelled.
		cancelled.set(true);
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	protected final void publishProgress(final Progress... values) {
		// Updates are dropped once the task is cancelled; updates already posted still reach
		// onProgressUpdate.
		if (!isCancelled()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	public final ExecutorAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		if (started) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		started = true;
		onPreExecute();
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					if (!isCancelled()) {
						result = get();
					}
				} catch (Exception e) {
					// An exception from doInBackground is rethrown here with its cause, on the
					// executor's thread, and nothing is posted to the main thread.
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
				final Result value = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isCancelled()) {
							onCancelled();
						} else {
							onPostExecute(value);
						}
					}
				});
			}
		};
		exec.execute(future);
		return this;
	}
}
