package com.fenvilix.healthchecker;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The job scheduler as the system runs it: work the app enqueues (JobIntentService) is kept, and
 * {@link #run()} hands each item to its service's onHandleWork, as the system's job would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> WORK = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the work enqueued so far, in order; returns how many items ran. */
    public static int run() throws Exception {
        List<Object[]> work;
        synchronized (WORK) {
            work = new ArrayList<>(WORK);
            WORK.clear();
        }
        for (Object[] item : work) {
            Service service = Robolectric.buildService(Class.forName((String) item[0]).asSubclass(Service.class))
                    .create().get();
            Method handle = null;
            for (Class<?> c = service.getClass(); handle == null && c != null; c = c.getSuperclass()) {
                try {
                    handle = c.getDeclaredMethod("onHandleWork", Intent.class);
                } catch (NoSuchMethodException e) {
                    // the superclass declares it
                }
            }
            handle.setAccessible(true);
            handle.invoke(service, item[1]);
        }
        return work.size();
    }

    /** How many work items wait to run. */
    public static int pending() {
        synchronized (WORK) {
            return WORK.size();
        }
    }

    public static void clear() {
        synchronized (WORK) {
            WORK.clear();
        }
    }
}
