/*
 * Drives device registration through one process-wide event bus owned by a lazily created
 * singleton that wraps the application context. go picks the entry point from stored settings:
 * with no tag code it raises CreateDevice; with a tag code but no subscription id it replays the
 * device-created event; otherwise it replays subscription success, each time after raising
 * progress. DeviceServiceExt, attached to player activities, subscribes the service steps and UI
 * handlers once per bus. Its handlers reach the current activity through a static weak reference
 * set in bind, where they show or dismiss progress, show alerts on failure, and on success raise
 * ICompleteEvent on that activity's own events.
 */
package com.fenvilix.diagnostics.features.registration;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReadDeviceConfig;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class DiagnosticsController extends ContextWrapper   {

    /**
     * Volatile so the double-checked locking in instance never hands out a partly built object.
     */
    volatile static DiagnosticsController instance;
    /**
     * Because the controller is a singleton, this bus is shared by every caller and extension in
     * the process.
     */
    private Events events = new Events(this);

    public static DiagnosticsController instance(Context context) {
        if (instance == null) {
            synchronized (DiagnosticsController.class) {
                if (instance == null) {
                    // Wrapping the application context, not the caller's, keeps the singleton from
                    // holding on to an activity.
                    instance = new DiagnosticsController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static Events events(Context context) {

        return instance(context).events;
    }

    public static void go(Context context, String tagCode) {
        // Stored settings show how far an earlier run got, so registration resumes at the first
        // missing step; tagCode is passed on only in this first branch.
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            //no tag code we need to create a device
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class, tagCode);
        }
        else if (TextUtils.isEmpty(Hub.getSettings(context).getSubscriptionId())) {
            // A tag code exists but no subscription id, so replaying device-created resumes at
            // subscription creation.
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        }
        else {
            // Both ids are present, so this jumps straight to the subscription-success handler,
            // which dismisses progress and raises success.
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateSubscription.ISubscriptionSuccessEvent.class);
        }

    }

    private DiagnosticsController(Context context)  {
        super(context);
    }

    /**
     * Player extension that wires the registration steps and UI reactions onto the shared bus and
     * tracks which activities are using it.
     */
    public static class DeviceServiceExt implements IExtension {

        /**
         * Set in add and used in remove, so add must run first on the same extension object.
         */
        private Events events;
        /**
         * Null until the first bind, and the handlers dereference it, so bind must run before any
         * event reaches them; each bind replaces it for every instance.
         */
        private static volatile WeakReference<PlayerActivity> activityWeakReference;
        /**
         * Weak keys let a destroyed activity drop out of the map; it serves only as a set of
         * current users.
         */
        private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();

        @Override
        public void add(final PlayerActivity activity, Instance instance) {
            this.events = DiagnosticsController.events(activity);
            activities.put(activity, true);

            // CreateDevice acts as a marker: if it is already subscribed the whole set is taken as
            // present, so a second activity adds no duplicate handlers.
            if (!events.hasEvent(CreateDevice.class)) {
                events
                        .subscribe(new CreateDevice(events))
                        .subscribe(new CreateSubscription(events))
                        .subscribe(new AttachDeviceToUser(events))
                        .subscribe(new UpdateDevice(events))
                        .subscribe(new ReadDeviceConfig(events))
                        .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Success is forwarded only while a bound activity is still alive;
                                // otherwise the event is dropped.
                                PlayerActivity activity = activityWeakReference.get();

                                if (activity != null) {
                                    dismissProgress();

                                    events.raiseEvent(ISuccessEvent.class);



                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                            @Override
                            public void onEvent(Context context) {
                                String message = context.getString(com.fenvilix.R.string.registration__subscription_exceeded);
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // The exceeded and expired handlers differ only in the message
                                    // they show.
                                    Alerts.subscriptionFailureAlert(activity, message);
                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExpiredEvent() {
                            @Override
                            public void onEvent(Context context) {
                                String message = context.getString(com.fenvilix.R.string.registration__policy_expired);
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    Alerts.subscriptionFailureAlert(activity, message);
                                }
                            }
                        })
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // The dialog goes on the current activity's fragment manager,
                                    // the same place dismissProgress removes it from.
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }

                            }
                        })
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }

                            }
                        })
                        .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                            @Override
                            public void onEvent(final Context context) {
                                // Subscription creation is raised before analytics are sent, and
                                // the location flag is stored only when the permission is already
                                // held.
                                events.raiseEvent(CreateSubscription.class);
                                AnalyticsTracker.sendAnalyticsEvent(context,"PROCESS_START", RegistrationEvent.TAG_CODE_CREATED,"");
                                if (PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
                                    Hub.getSettings(context).setLocationAgreed(true);
                                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                                } else {
                                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(),"PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED,"LOCATION_PERMISSION_DENIED");
                                }

                                if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                                    // The IMEI started and completed events are sent back to back,
                                    // and only when the phone permission is held.
                                    AnalyticsTracker.sendCustomEvent(context.getApplicationContext(),"PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                                    AnalyticsTracker.sendCustomEvent(context.getApplicationContext(), "PROCESS_START", "IMEI_TEST_COMPLETED", "IMEI_TEST_COMPLETED");
                                }
                            }
                        })
                        .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Attaching a device to a user ends the flow the same way
                                // subscription success does.
                                events.raiseEvent(ISuccessEvent.class);
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // The alert has an empty title, with the failure message as
                                    // its body.
                                    Alerts.alertDialog(activity, "", message);
                                }
                            }
                        })

                        .subscribe(new ISuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // Completion is raised on the activity's own event bus, not
                                    // the shared one, with true as its flag.
                                    activity.getEvents().raiseEvent(ICompleteEvent.class, activity, true);
                                }
                            }
                        });
            }

        }

        @Override
        public void remove(PlayerActivity activity) {
            // Clears every subscription on the shared bus once no activity uses it, so the next
            // add() subscribes afresh.
            activities.remove(activity);
            if (activities.isEmpty()) {
                events.clear();
            }
            // The dialog is removed from the leaving activity whether or not other activities
            // remain.
            ProgressDialog.remove(activity.getSupportFragmentManager());
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // Overwritten on every bind, so with several activities the last one bound receives
            // all the UI reactions.
            activityWeakReference = new WeakReference<PlayerActivity>(activity);
        }

        private void dismissProgress()  {
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }

        @Override
        public IHooks getHooks() {
            // Supplies no lifecycle hooks; all behaviour runs through the bus.
            return null;
        }
    }

}
