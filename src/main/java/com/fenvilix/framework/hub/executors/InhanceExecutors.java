/*
 * Bundles three executors for shared use: a single-thread pool for disk work, so disk tasks run
 * one at a time in submission order, a fixed pool of three threads for network work, and an
 * executor that hands tasks to the Android main thread. Each call to the public constructor
 * creates new pools.
 */
package com.fenvilix.framework.hub.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class InhanceExecutors {

    private final ExecutorService diskIOExecutor;

    private final ExecutorService networkIOExecutor;

    private final Executor mainThreadExecutor;

    private InhanceExecutors(ExecutorService diskIO, ExecutorService networkIO, Executor mainThread) {
        this.diskIOExecutor = diskIO;
        this.networkIOExecutor = networkIO;
        this.mainThreadExecutor = mainThread;
    }

    /**
     * Default constructor to provide base executors instances.
     */
    public InhanceExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    public ExecutorService diskIO() {
        return diskIOExecutor;
    }

    public ExecutorService networkIO() {
        return networkIOExecutor;
    }

    public Executor mainThread() {
        return mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper's queue, so the command runs later on the UI thread, even
            // when execute is itself called from that thread.
            handler.post(command);
        }
    }
}
