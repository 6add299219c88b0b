/*
 * Runs device registration as a chain of steps on a process-wide event bus, using the same
 * singleton-plus-extension layout as the account side. go either creates a device or, when a tag
 * code is already stored, skips ahead to the device-created handler. From there the device is
 * attached to the user when needed and a subscription is created; subscription success leads to
 * the Verify scene or to the Success scene. A separate re-attach path updates the device, reads
 * its config and signals completion on the activity's own bus. Failures, exceeded or expired
 * subscriptions dismiss the progress dialog and show an alert on the last bound activity.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReadDeviceConfig;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class DeviceController extends ContextWrapper {
    /**
     * Volatile, so the double-checked lock below never exposes a half-built instance; it holds the
     * application context, not an activity.
     */
    @SuppressLint("StaticFieldLeak")
    static volatile DeviceController instance = null;
    /**
     * Shared by all activities using the extension; handlers chain by raising the next step on
     * this same bus.
     */
    private Events events = new Events(this);

    /**
     * The double check avoids locking after creation and stops racing threads from each building
     * an instance.
     */
    public static DeviceController instance(Context base) {
        if (instance == null) {
            synchronized (DeviceController.class) {
                if (instance == null) {
                    instance = new DeviceController(base.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static Events events(Context context) {
        return instance(context).events;
    }

    /**
     * Both branches first raise progress. A tag code that is null or empty (per TextUtils.isEmpty)
     * starts CreateDevice with the nickname; any other value skips creation and raises the
     * device-created event directly, so the attach-or-subscribe decision still runs.
     */
    public static void go(Context context, String deviceNickName) {
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            DeviceController.events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class, deviceNickName);
        } else {
            DeviceController.events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        }
    }

    private DeviceController(Context base) {
        super(base);
    }

    public static class DeviceServiceExt implements IExtension {
        /**
         * Static, so every extension instance shares it and the last activity passed to bind is
         * the one the UI handlers use.
         */
        private static volatile WeakReference<PlayerActivity> activityWeakReference;
        /**
         * Weak keys drop activities that are collected without remove.
         */
        private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();
        /**
         * Assigned in add; remove reads it, so add must have run on this instance first.
         */
        private Events events;

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            events = DeviceController.events(activity);
            activities.put(activity, true);
            // An existing CreateDevice subscription means the handlers are already on the shared
            // bus; this check keeps a second activity from registering every handler again.
            if (events.hasEvent(CreateDevice.class)) return;

            events
                    .subscribe(new CreateDevice(events))
                    .subscribe(new CreateSubscription(events))
                    .subscribe(new AttachDeviceToUser(events))
                    .subscribe(new ReAttachDevice(events))
                    .subscribe(new UpdateDevice(events))
                    .subscribe(new ReadDeviceConfig(events))
                    .subscribe(new UpdatePhoneNumber(events))
                    .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                        @Override
                        public void onEvent(Context context) {
                            RegSettings settings = new RegSettings(context);
                            boolean isPhoneValidationOn = settings.isPhoneValidationOn();
                            boolean isPhoneVerified = settings.isPhoneVerified();

                            // Only the case of validation on and phone unverified sends the user
                            // to verification; for example, validation off with the phone
                            // unverified still raises ISuccessEvent.
                            if (isPhoneValidationOn && !isPhoneVerified) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // The Verify scene is found through the registration flow's
                                    // checkpoint mapping and replaces the current scene.
                                    Play sceneId = RegistrationFlow.get(context)
                                            .getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify);
                                    activity.nav().replace(sceneId);
                                }
                            } else {
                                events.raiseEvent(ISuccessEvent.class);
                            }
                        }
                    })
                    .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // The message is resolved from the context passed to the handler,
                            // before the activity is checked.
                            String message = context.getString(R.string.registration__subscription_exceeded);
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                dismissProgress();
                                // Exceeded and expired subscriptions share this alert and differ
                                // only in their message.
                                Alerts.subscriptionFailureAlert(activity, message);
                            }
                        }
                    })
                    .subscribe(new CreateSubscription.ISubscriptionExpiredEvent() {
                        @Override
                        public void onEvent(Context context) {
                            String message = context.getString(R.string.registration__policy_expired);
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
                                // Shows the dialog that go raises before each device flow starts.
                                ProgressDialog.add(activity.getSupportFragmentManager());
                            }
                        }
                    })
                    .subscribe(new IContinueEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // The dialog is dismissed before navigation, and this step runs even
                            // when the activity is gone.
                            dismissProgress();
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                activity.nav().goNext();
                            }
                        }
                    })
                    .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            RegSettings settings = new RegSettings(context);
                            boolean registered = settings.getRegistered();
                            boolean deviceSet = settings.isDeviceUserSet();

                            // Only a registered user whose device is not yet set goes through
                            // AttachDeviceToUser; every other combination, such as an unregistered
                            // user, goes straight to subscription creation.
                            if (registered && !deviceSet) {
                                events.raise(AttachDeviceToUser.class);
                            } else {
                                events.raiseEvent(CreateSubscription.class);
                            }
                        }
                    })
                    .subscribe(new UpdatePhoneNumber.IPhoneNoUpdatedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // A phone number update re-enters the device-created handler, so the
                            // attach-or-subscribe decision is evaluated again with current
                            // settings.
                            events.raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                        }
                    })
                    .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // Once attached, the flow joins the same subscription step as the
                            // direct branch.
                            events.raiseEvent(CreateSubscription.class);
                        }
                    })
                    .subscribe(new ReAttachDevice.IDeviceReAttachedEvent() {
                        @Override
                        public void onEvent(Context context, Device device) {
                            DeviceDTO data = device.getData();
                            Boolean phoneNumberVerified = data.getPhoneNumberVerified();
                            // A null flag from the device data counts as unverified, and the
                            // explicit null check avoids an unboxing exception.
                            boolean phoneVerified = phoneNumberVerified != null && phoneNumberVerified;
                            RegSettings settings = new RegSettings(context);
                            // Marked before branching, so any later device-created event takes the
                            // subscription branch instead of attaching again.
                            settings.setDeviceUserSet(true);
                            boolean isPhoneValidationOn = settings.isPhoneValidationOn();

                            // Unlike the subscription-success check, this decision uses the
                            // re-attached device's own verification flag rather than the stored
                            // one.
                            if (isPhoneValidationOn && !phoneVerified) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    Play sceneId = RegistrationFlow.get(context)
                                            .getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify);
                                    // Here the Verify scene is launched, whereas the subscription
                                    // path replaces the current scene.
                                    activity.nav().launch(sceneId);
                                }
                            } else {
                                // With validation off or the phone verified, the device's data
                                // goes to UpdateDevice, then ReadDeviceConfig and completion.
                                events.raiseEvent(UpdateDevice.class, data);
                            }
                        }
                    })
                    .subscribe(new UpdateDevice.IDeviceUpdatedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            events.raiseEvent(ReadDeviceConfig.class);
                        }
                    })
                    .subscribe(new ReadDeviceConfig.IConfigReceivedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                // Completion is raised on the activity's own event bus rather than
                                // this controller's, passing the activity and true.
                                activity.getEvents().raiseEvent(ICompleteEvent.class, activity, true);
                            }
                        }
                    })
                    .subscribe(new IFailEvent() {
                        @Override
                        public void onEvent(Context context, String message) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                dismissProgress();
                                // The alert has an empty title and uses the failing step's message
                                // as its body.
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
                                // Success swaps the current scene for the flow's Success
                                // checkpoint scene after closing the progress dialog.
                                Play sceneId = RegistrationFlow.get(context)
                                        .getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success);
                                activity.nav().replace(sceneId);
                            }
                        }
                    });
        }

        @Override
        public void remove(PlayerActivity activity) {
            // Clearing the shared bus, once no activity uses it, lets a later add subscribe again;
            // the progress dialog is also closed so it does not outlive the scene.
            activities.remove(activity);
            if (activities.isEmpty()) {
                events.clear();
            }
            ProgressDialog.remove(activity.getSupportFragmentManager());
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // This writes the static reference, so every extension instance now targets this
            // activity.
            this.activityWeakReference = new WeakReference<>(activity);
        }


        /**
         * Does nothing if the bound activity has been collected.
         */
        private void dismissProgress() {
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }

        @Override
        public IHooks getHooks() {
            // The extension supplies no hooks.
            return null;
        }
    }
}
