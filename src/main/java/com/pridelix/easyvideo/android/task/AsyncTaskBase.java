package com.pridelix.easyvideo.android.task;

/**
 * Base of the app's background tasks: each runs on ThreadPoolTask's pool through execute().
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends ThreadPoolTask<Params, Progress, Result> {
}
