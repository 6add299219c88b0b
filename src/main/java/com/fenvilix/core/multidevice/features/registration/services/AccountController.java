/*
 * Keeps one lazily created, process-wide event bus for account registration and installs its
 * handlers into player activities through the nested extension. The controller wraps the
 * application context, and every caller reaches the same Events through events(context). Adding an
 * activity subscribes the account steps (create, authenticate, devices, Google login and Google
 * create) along with UI reactions: a progress dialog, moving to the next scene, an error alert,
 * and going home on success. UI handlers act on whichever activity was last passed to bind, held
 * in a static weak reference. A created user hands off to DeviceController.go with the stored
 * device nickname.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateGoogleUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.GetDevices;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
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
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AccountController extends ContextWrapper {
    /**
     * Volatile, so that with the double-checked lock below no thread sees a half-built instance;
     * it wraps the application context rather than the caller's, so the singleton holds no
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    static volatile AccountController instance = null;
    /**
     * One bus per process, shared by every activity that uses the extension.
     */
    private Events events = new Events(this);

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two racing threads from each building one; after the first call the context argument
     * only feeds nothing.
     */
    public static AccountController instance(Context base) {
        if (instance == null) {
            synchronized (AccountController.class) {
                if (instance == null) {
                    instance = new AccountController(base.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static Events events(Context context) {
        return instance(context).events;
    }

    private AccountController(Context base) {
        super(base);
    }

    public static class AccountServiceExt implements IExtension {
        /**
         * Static, so every extension instance shares it and the last activity passed to bind wins.
         */
        private static volatile WeakReference<PlayerActivity> activityWeakReference;
        /**
         * Weak keys let an entry vanish if its activity is collected without remove being called.
         */
        private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();
        /**
         * Set in add and read in remove, so remove expects add to have run on this same instance.
         */
        private Events events;

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            events = AccountController.events(activity);
            activities.put(activity, true);
            // Subscriptions live on the shared bus, so an existing CreateUser shows the handlers
            // are already registered; without this check each added activity would register
            // duplicates and every event would fire twice.
            if (events.hasEvent(CreateUser.class)) return;

            events
                    .subscribe(new CreateUser(events))
                    .subscribe(new AuthenticateUser(events))
                    .subscribe(new GetDevices(events))
                    .subscribe(new LoginWithGoogle(events))
                    .subscribe(new CreateGoogleUser(events))
                    .subscribe(new IProgressEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // The activity is looked up when the event fires; if it has been
                            // collected, no dialog is shown.
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) ProgressDialog.add(activity.getSupportFragmentManager());
                        }
                    })
                    .subscribe(new IContinueEvent() {
                        @Override
                        public void onEvent(Context context) {
                            dismissProgress();
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) activity.nav().goNext();
                        }
                    })
                    .subscribe(new IFailEvent() {
                        @Override
                        public void onEvent(Context context, String message) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                // The alert has an empty title and uses the failing step's message
                                // as its body.
                                dismissProgress();
                                Alerts.alertDialog(activity, "", message);
                            }
                        }
                    })
                    .subscribe(new AuthenticateUser.IUserAuthenticatedEvent() {
                        @Override
                        public void onEvent(Context context, UserDTO data) {
                            // This chains the steps: the authenticated user's data becomes the
                            // input of the GetDevices step.
                            events.raiseEvent(GetDevices.class, data);
                        }
                    })
                    .subscribe(new CreateUser.IUserCreatedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            dismissProgress();
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                // The nickname comes from registration settings and starts the
                                // device flow, which runs on DeviceController's separate bus.
                                RegSettings regPrefs = new RegSettings(context);
                                String name = regPrefs.getDeviceNickName();
                                DeviceController.go(context, name);
                            }
                        }
                    })
                    .subscribe(new ISuccessEvent() {
                        @Override
                        public void onEvent(Context context) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                // On success the hub goes home and the registration player
                                // activity is stopped.
                                Hub.getInstance(context).goHome();
                                activity.stop();
                            }
                        }
                    });
        }

        /**
         * Once no activity using the extension is left, clearing the shared bus drops every
         * subscription, so the next add sees no CreateUser and subscribes afresh.
         */
        @Override
        public void remove(PlayerActivity activity) {
            activities.remove(activity);
            if (activities.isEmpty()) {
                events.clear();
            }
            ProgressDialog.remove(activity.getSupportFragmentManager());
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // This writes the static field, so it retargets the UI handlers of every extension
            // instance.
            this.activityWeakReference = new WeakReference<>(activity);
        }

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
