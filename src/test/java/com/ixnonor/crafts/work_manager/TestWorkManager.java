package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

// For a test: a synchronous WorkManager on an in-memory database in place of the one androidx.startup starts.
// WorkManager's statics outlive a Robolectric test, so stop() puts back what was there.
public class TestWorkManager {
    /**
     * The instance that was in place before start(); it may be null.
     */
    static WorkManagerImpl previous;

    public static void start(Context context) {
        // Kept so stop() can restore it; every start() must be followed by stop().
        previous = WorkManagerImpl.getInstance();
        // the app's own process: Robolectric leaves ApplicationInfo.processName unset once the manifest's application
        // has meta-data, and WorkManager would then take this for a secondary process and run nothing
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        // The true selects the in-memory database, so no state is left on disk between tests.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    public static void stop() {
        WorkManagerImpl.setDelegate(previous);
    }
}
