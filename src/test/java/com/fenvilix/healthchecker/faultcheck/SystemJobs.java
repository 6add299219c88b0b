package com.fenvilix.healthchecker.faultcheck;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's job scheduler, which Robolectric does not run: keeps the work enqueued for
 * JobIntentServices (result and analytics uploads) and runs it on a worker thread when asked, as
 * the system would shortly after.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (pending) {
            pending.add(new Object[]{job, work});
        }
        return super.enqueue(job, work);
    }

    /** How many work items wait to run. */
    public static int pending() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /** Runs the work enqueued so far, each item in a fresh instance of its service. */
    public static void run() throws Exception {
        List<Object[]> work;
        synchronized (pending) {
            work = new ArrayList<>(pending);
            pending.clear();
        }
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (Object[] item : work) {
            Class<? extends JobIntentService> type = Class.forName(((JobInfo) item[0]).getService().getClassName())
                    .asSubclass(JobIntentService.class);
            JobIntentService service = Robolectric.buildService(type).create().get();
            Intent intent = ((JobWorkItem) item[1]).getIntent();
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            worker.start();
            worker.join(20000);
            if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
        }
    }
}
