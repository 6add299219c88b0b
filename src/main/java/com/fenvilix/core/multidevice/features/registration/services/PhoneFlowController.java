/*
 * Runs the phone-based registration flow over one process-wide event bus. The nested extension
 * subscribes service handlers and UI reactions to that bus once, when the first player activity is
 * added, and clears them when the last activity is removed. A created or updated device leads, for
 * a registered user, to attaching the device to the user. Depending on the phone-validation
 * setting, that step either requests a phone code or creates a subscription directly. A validated
 * code marks the phone verified and also creates a subscription. UI handlers reach the screen only
 * through the static weak reference set in bind(), and they do nothing once that activity has been
 * collected.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidateCode;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ICustomProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Wraps only the application context, so the bus it owns lives with the process rather than with
 * any one activity.
 */
public class PhoneFlowController extends ContextWrapper {

    /**
     * volatile lets the lock-free first null check see a fully built object; the second check
     * inside the lock stops two threads from each creating one.
     */
    static volatile PhoneFlowController instance;

    /**
     * The single bus that every PhoneServiceExt instance reaches through events(); the controller
     * is passed to it as its Context.
     */
    private Events events = new Events(this);

    /**
     * Creates the singleton lazily with double-checked locking. Whatever context is passed, only
     * its application context is kept, so passing an activity does not hold that activity.
     */
    public static PhoneFlowController instance(Context context){
        if(instance==null){
            synchronized (PhoneFlowController.class){
                if(instance==null){
                    instance = new PhoneFlowController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Shortcut used by the extension and by callers that raise events; it creates the singleton on
     * first use.
     */
    public static Events events(Context context){
        return instance(context).events ;
    }

    private PhoneFlowController(Context base) {
        super(base);
    }

    /**
     * Player extension that wires the registration handlers. The activity set and the weak
     * reference are static, so all instances of this extension share them, while the bus comes
     * from the singleton.
     */
    public static class PhoneServiceExt implements IExtension {
        /**
         * The most recently bound activity, held weakly so a finished screen can be collected;
         * each bind() replaces it, so later UI work goes to the newest bound screen.
         */
        private static volatile WeakReference<PlayerActivity> activityWeakReference;
        /**
         * Used as a set of added activities; weak keys let an entry disappear if its activity is
         * collected without remove() being called.
         */
        private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();
        private Events events ;
        @Override
        public IHooks getHooks() {
            return null;
        }

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            // The activity serves only as a context here; instance() keeps its application
            // context, so every extension instance gets the same bus.
            this.events = PhoneFlowController.events(activity);
            activities.put(activity, true);
            // CreateDevice acts as the marker that the handlers are already subscribed, so a
            // second activity on a populated bus subscribes nothing and duplicate handlers are
            // avoided.
            if(this.events.hasEvent(CreateDevice.class)){
                return;
            }
            else {
                //create
                this.events.subscribe(new CreateDevice(events))
                        //subscription
                        .subscribe(new CreateSubscription(events))
                        //Attach device to user
                        .subscribe(new AttachDeviceToUser(events))
                        // code validation events.
                        .subscribe(new ValidateCode(events))
                        //phone validation events.
                        .subscribe(new ValidatePhoneNumber(events))
                        //update device events
                        .subscribe(new UpdateDevice(events))

                        // events do handle service call result for creating subscription.

                        .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                // With phone validation off there is no code step, so the flow
                                // jumps straight to the Success checkpoint scene; otherwise it
                                // moves on to the next scene.
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null){
                                    //phone validation off
                                    if(! new RegSettings(context).isPhoneValidationOn() ){
                                        activity.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
                                    }else{
                                        activity.nav().goNext();
                                    }
                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                // The message is looked up even if the activity is gone; the alert
                                // is shown only when the activity still exists.
                                String msg = context.getString(R.string.registration__subscription_exceeded);
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null){
                                    Alerts.subscriptionFailureAlert(activity,msg);
                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExpiredEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();
                                String msg = context.getString(R.string.registration__policy_expired);
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null){
                                    Alerts.subscriptionFailureAlert(activity,msg);
                                }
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
                        .subscribe(new ICustomProgressEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = activityWeakReference.get();
                                // An empty or null message shows no dialog at all, not even a
                                // default one.
                                if(activity!=null && !TextUtils.isEmpty(message)){
                                    ProgressDialog.add(activity.getSupportFragmentManager(), message);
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
                        //Device attached to user
                        .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // With validation on and a stored phone number, the number is sent
                                // for validation. With no number but the skipped flag set, the
                                // Verify scene replaces the current one. With no number and no
                                // skip flag, neither branch runs and the event ends here.
                                RegSettings settings = new RegSettings(context);
                                // when phone validation is on next step is
                                // get phone number verification or go to next scene
                                // hence this if condition
                                if(settings.isPhoneValidationOn()){
                                    if(!TextUtils.isEmpty(settings.getDevicePhoneNo())) {
                                        events.raiseEvent(ValidatePhoneNumber.class, settings.getDevicePhoneNo());
                                    }else if(settings.isSkipped()){
                                        //If phone no is empty and the user comes from skip reg then go to verify scene
                                        PlayerActivity activity = activityWeakReference.get();
                                        if(activity!=null){
                                            Log.d("PhoneFlowController","AttachDeviceToUser.IDeviceAttachedToUserEvent()->Verify ");
                                            activity.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
                                        }
                                    }
                                }
                                // phone validation off
                                else{
                                    // create subscription
                                    Log.d("PhoneFlowController","AttachDeviceToUser.IDeviceAttachedToUserEvent(): createSubscription");
                                    // Without phone validation, the subscription is created as
                                    // soon as the device is attached.
                                    events.raiseEvent(CreateSubscription.class);
                                }
                            }
                        })
                        .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // Only a registered user gets the attach step; for anyone else the
                                // chain stops after device creation.
                                if(regSettings.getRegistered()){
                                    events.raiseEvent(AttachDeviceToUser.class);
                                }
                            }
                        })
                        .subscribe(new UpdateDevice.IDeviceUpdatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // Same rule as after creation: an updated device is attached only
                                // for a registered user.
                                if(regSettings.getRegistered()){
                                    events.raiseEvent(AttachDeviceToUser.class);
                                }
                            }
                        })
                        .subscribe(new ValidatePhoneNumber.ICodeRequestedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null) {
                                    // Analytics, progress dismissal and navigation all happen only
                                    // while an activity is alive.
                                    AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Code_Requested, "");
                                    dismissProgress();
                                    // The attribute is compared with the text "true": an entered
                                    // number moves to the next scene, anything else replaces the
                                    // current scene with the VerifyCode checkpoint.
                                    if(new RegSettings(context).getAttribute("PHONE_NUMBER_ENTERED").equals("true")) {
                                        activity.nav().goNext();
                                    }else{
                                        activity.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.VerifyCode));
                                    }
                                }
                            }
                        })
                        .subscribe(new ValidateCode.ICodeValidated() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // The verified flag is saved before the subscription is requested.
                                // When the phone number doubles as the auth code, the stored
                                // number becomes the auth code; for example, a device number of
                                // 5551234 gives an auth code of 5551234.
                                regSettings.setPhoneVerified(true);
                                if(regSettings.usePhoneAsAuthCode()){
                                    regSettings.setAuthCode(regSettings.getDevicePhoneNo());
                                }
                                // Raised without checking for an activity, so the subscription
                                // request goes ahead even if no screen is bound.
                                events.raiseEvent(CreateSubscription.class);
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = activityWeakReference.get();
                                if(activity!=null) {
                                    dismissProgress();
                                    // The alert has an empty title and the message the failing
                                    // handler supplied; the progress dialog is removed first so
                                    // the alert is not hidden behind it.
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
            // Clearing drops every subscriber from the shared bus, so it waits for the last
            // activity; the next add() then finds no CreateDevice and wires the chain again.
            activities.remove(activity);
            if(activities.isEmpty()){
                this.events.clear();
            }
            // Runs on every removal, last activity or not, so the closing screen never keeps a
            // progress dialog.
            ProgressDialog.remove(activity.getSupportFragmentManager());
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // Assigning through this writes the shared static field, so binding any activity
            // redirects UI work from all handlers to it.
            this.activityWeakReference = new WeakReference<PlayerActivity>(activity) ;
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
