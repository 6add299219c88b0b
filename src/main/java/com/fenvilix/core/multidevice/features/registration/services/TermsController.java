/*
 * Fetches customer settings over a process-wide event bus. go() raises a progress event and then
 * GetCustomerSettings. The extension subscribes the service handler and its UI reactions once
 * while the bus is populated. The UI reactions act on the newest live activity found in a static
 * list, not on the bound one. remove() prunes that list and clears the bus when it becomes empty.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class TermsController extends ContextWrapper {
    /**
     * volatile supports the double-checked locking in instance().
     */
    static volatile TermsController instance ;

    private Events events = new Events(this);

    /**
     * Lazy, double-checked creation that keeps only the application context.
     */
    public static TermsController instance(Context context){
        if(instance==null){
            synchronized (TermsController.class){
                if(instance==null){
                    instance= new TermsController(context.getApplicationContext());
                }
            }
        }
        return instance ;
    }

    public static Events events(Context context){
        return instance(context).events ;
    }

    private TermsController(Context base) {
        super(base);
    }

    public static class TermsExt implements IExtension {

        /**
         * Per-instance and set by bind(); used only by dismissProgress().
         */
        private WeakReference<PlayerActivity> activityWeakReference ;
        private Events events ;
        /**
         * Activities in the order they were added, newest last, and weakly held; every access
         * locks on the list itself.
         */
        private static final ArrayList<WeakReference<PlayerActivity>> added = new ArrayList<>();
        @Override
        public IHooks getHooks() {
            return null;
        }

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            this.events = TermsController.events(activity);
            // Recorded even when the handlers are already wired, so remove() can tell when the
            // last activity leaves.
            synchronized (added){ added.add(new WeakReference<PlayerActivity>(activity)); }
            // GetCustomerSettings marks an already wired bus and prevents duplicate subscriptions.
            if(events.hasEvent(GetCustomerSettings.class)){
                return;
            }else {
                // events do handle service call result for get customer
                this.events.subscribe(new GetCustomerSettings(events))
                        // show progress dialog.
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Handlers run with no activity of their own, so they look up the
                                // newest live one.
                                PlayerActivity activity = top();
                                if(activity!=null){
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        //hide progress dialog
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = top();
                                if(activity!=null){
                                    ProgressDialog.remove(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = top();
                                if(activity!=null) {
                                    ProgressDialog.remove(activity.getSupportFragmentManager());
                                    Alerts.alertDialog(activity,"",message);
                                }
                            }
                        });
            }
        }

        @Override
        public void remove(PlayerActivity activity) {
            boolean last;
            synchronized (added){
                for(Iterator<WeakReference<PlayerActivity>> it = added.iterator(); it.hasNext();){
                    PlayerActivity a = it.next().get();
                    // One pass drops the leaving activity, any repeated entries for it and any
                    // collected entries.
                    if(a==null||a==activity) it.remove();
                }
                // The result is taken inside the lock, while clear() runs after the lock is
                // released.
                last = added.isEmpty();
            }
            if(last) this.events.clear();
            // Uses this instance's bound activity, which may differ from the one being removed.
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            this.activityWeakReference = new WeakReference<PlayerActivity>(activity);
        }

        /**
         * Scans from the newest entry back and returns the first one still alive. For example,
         * with [A, B] where B has been collected, it returns A; with no live entries it returns
         * null.
         */
        private static PlayerActivity top(){
            synchronized (added){
                for(int i=added.size()-1;i>=0;i--){
                    PlayerActivity activity = added.get(i).get();
                    if(activity!=null) return activity;
                }
                return null;
            }
        }

        private void dismissProgress(){
            PlayerActivity activity = activityWeakReference.get();
            if (activity!=null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }

    }

    /**
     * The progress event is raised before the fetch, so the dialog is requested before the service
     * call starts.
     */
    public static void go(Context context) {
        TermsController.events(context).raiseEvent(IProgressEvent.class).
                raiseEvent(GetCustomerSettings.class);
    }

}
