package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a card task on a shared static scheduled pool of 2*CPUs+1 threads.
 */
public class CardTaskExecutor {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "TaskExecutor #" + threadCounter.getAndIncrement());
		}
	};
	static volatile ScheduledExecutorService EXECUTOR =
			Executors.newScheduledThreadPool(MAX_POOL_SIZE, THREAD_FACTORY);

	private ICardTask task;
	private WeakReference<View> viewRef;
	private long repeatMillis;
	private Context appContext;
	private Future future;

	public CardTaskExecutor(ICardTask task, long repeatMillis) {
		setTask(task, repeatMillis);
	}

	/**
	 * Stops any running schedule first, so the old task stops before the new one replaces it.
	 */
	public void setTask(ICardTask task, long repeatMillis) {
		stop();
		this.task = task;
		this.repeatMillis = repeatMillis;
	}

	public void start(View view) {
		if (view == null || this.task == null)
			return;

		stop();
		this.appContext = view.getContext().getApplicationContext();
		this.viewRef = new WeakReference<>(view);

		// A repeat of 0 runs the task once with no future to cancel; a non-zero value repeats it
		// with that delay, starting now.
		if (this.repeatMillis == 0) {
			future = null;
			EXECUTOR.execute(createTaskRunnable());
		} else {
			Log.d("CardTaskExecutor", "Starting scheduled: " + getTaskName() + ", " + this.repeatMillis);
			future = EXECUTOR.scheduleWithFixedDelay(createTaskRunnable(), 0, this.repeatMillis, TimeUnit.MILLISECONDS);
		}
	}

	Runnable createTaskRunnable() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				//Compute everything (potentially) in the background
				final Object data = CardTaskExecutor.this.task.compute(CardTaskExecutor.this.appContext);

				// Once the view has been collected, a repeating schedule cancels itself.
				final View view = CardTaskExecutor.this.viewRef.get();
				if (view != null) {
					// compute runs on a pool thread, and refresh runs on the view's UI thread with
					// the result.
					view.post(new Runnable() {
						@Override
						public void run() {
							// This runs on the main thread
							CardTaskExecutor.this.task.refresh(CardTaskExecutor.this.appContext, view, data);
						}
					});
				} else {
					if (future != null)
						future.cancel(true);
				}
			}
		};
		return task;
	}

	public void stop() {
		if (this.future != null) {
			if (repeatMillis > 0) {
				Log.d("CardTaskExecutor", "Cancelling scheduled: " + getTaskName() + ", " + this.repeatMillis);
			}
			future.cancel(true);
			future = null;
		}
	}

	private String getTaskName() {
		String name = task.getClass().getName();
		// The result keeps the leading dot.
		return name.substring(name.lastIndexOf("."));
	}

}
