/*
 * Runs the skip-registration path over its own process-wide event bus, separate from the phone
 * flow's bus. go() picks the entry point from stored settings: with no tag code it shows progress
 * and creates a device. With a tag code but no subscription it acts as if the device was just
 * created. With both it reports success at once. A created device triggers subscription creation
 * and saves the skipped flag; subscription success raises ISuccessEvent, which sends the user home
 * and stops the player. The extension subscribes its handlers once while the bus is populated and
 * clears them when the last activity leaves.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Wraps only the application context, so its bus outlives individual activities.
 */
public class SkipRegController extends ContextWrapper {
    /**
     * volatile supports the double-checked locking in instance().
     */
    static volatile SkipRegController instance ;

    /**
     * Bus shared by every SkipRegExt instance through events().
     */
    private Events events = new Events(this);

    /**
     * Lazy, double-checked creation; only the application context of the argument is kept.
     */
    public static SkipRegController instance(Context context){
        if(instance==null){
            synchronized (SkipRegController.class){
                if(instance==null){
                    instance= new SkipRegController(context.getApplicationContext());
                }
            }
        }
        return instance ;
    }

    public static Events events(Context context){
        return instance(context).events ;
    }

    /**
     * Worked cases: no tag code raises progress, then CreateDevice with the given name; a tag code
     * with an empty subscription id raises progress, then IDeviceCreatedEvent; a tag code with a
     * subscription id raises only ISuccessEvent, with no progress dialog.
     */
    public static void go(Context context, String formattedDeviceName){
        if(TextUtils.isEmpty(Hub.getSettings(context).getTagCode())){
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class,formattedDeviceName);
        }else{
            if(TextUtils.isEmpty(Hub.getSettings(context).getSubscriptionId())){
                // Reusing the device-created event sends an already known device straight into
                // subscription creation.
                events(context).raiseEvent(IProgressEvent.class).
                        raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
            }else{
                events(context).raiseEvent(ISuccessEvent.class);
            }
        }
    }

    private SkipRegController(Context base) {
        super(base);
    }

    public static class SkipRegExt implements IExtension {

        /**
         * Static and weak: the newest bound activity, shared by all extension instances.
         */
        private static volatile WeakReference<PlayerActivity> activityWeakReference;

        /**
         * Weak-keyed set of added activities; it decides when the bus is cleared.
         */
        private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();
        private Events events ;
        @Override
        public IHooks getHooks() {
            return null;
        }

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            // The activity only supplies a context; the bus is the singleton's.
            this.events = SkipRegController.events(activity);
            activities.put(activity, true);
            // CreateDevice marks an already wired bus, so later activities add no duplicate
            // handlers.
            if(events.hasEvent(CreateDevice.class)){
                return;
            }else {
                // events do handle service call result for creating device.
                this.events.subscribe(new CreateDevice(events))
                        // events do handle service call result for creating subscription.
                        .subscribe(new CreateSubscription(events))

                        .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                // On this path a new subscription ends the flow: success exits the
                                // player instead of moving to another scene.
                                events.raiseEvent(ISuccessEvent.class);
                            }
                        })
                        // show progress dialog.
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null){
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        //hide progress dialog and go to next page
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null){
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Subscription creation is raised before the skipped flag is
                                // saved. The phone flow reads that flag after attaching a device
                                // with no phone number and then shows the Verify scene.
                                events.raiseEvent(CreateSubscription.class);
                                RegSettings regSettings = new RegSettings(context);
                                regSettings.setSkipped(true);
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null) {
                                    dismissProgress();
                                    // The alert has an empty title and the failure message;
                                    // progress is dismissed only when an activity exists.
                                    Alerts.alertDialog(activity,"",message);
                                }
                            }
                        })
                        .subscribe(new ISuccessEvent(){

                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null) {
                                    // exit player
                                    Hub.getInstance(context).goHome();
                                    activity.stop();
                                }
                            }
                        });
            }
        }

        @Override
        public void remove(PlayerActivity activity) {
            // Removes all subscribers from the shared bus, once no activity uses it, so a later
            // add() wires them again for a new activity.
            activities.remove(activity);
            if(activities.isEmpty()){
                this.events.clear();
            }
            // Removes the progress dialog from the leaving screen even when other activities
            // remain.
            ProgressDialog.remove(activity.getSupportFragmentManager());
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // Writes the shared static reference, so all UI handlers follow the most recently
            // bound activity.
            this.activityWeakReference = new WeakReference<PlayerActivity>(activity);
        }

        /**
         * Does nothing when the bound activity has been collected.
         */
        private void dismissProgress(){
            PlayerActivity activity = activityWeakReference.get();
            if (activity!=null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }

    }
}
