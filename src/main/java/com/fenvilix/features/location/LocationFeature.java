/*
 * Registers two hub listeners, a push handler and an activation listener, which can each enqueue
 * UpdateLocationService. initialise subscribes both. shutDown unsubscribes them by their runtime
 * classes, so the instances held in these fields are the ones that get removed. The feature
 * declares the LOCATION user permission.
 */
package com.fenvilix.features.location;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.features.location.push.PushHandler;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class LocationFeature extends FeatureBase {

    public static String ID = "Location";

    IPushEvent pushEvent = new PushHandler();

    /**
     * An anonymous class has its own runtime class, which lets shutDown unsubscribe this listener
     * by class without affecting other activation listeners.
     */
    protected IActivationEvent activationEvent = new IActivationEvent() {
        @Override
        public void onEvent(Context context) {
            // Every activation event enqueues one location update, using an intent that carries no
            // extras.
            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
        }
    };

    public LocationFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }


    @Override
    public UserPermission[] getUserPermissions() {
        return UserPermission.builder().add(UserPermission.LOCATION).build();
    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(pushEvent)
                                         .subscribe(activationEvent);
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context).events().unSubscribe(pushEvent.getClass())
                                         .unSubscribe(activationEvent.getClass());
    }


}
