package com.fenvilix.core.multidevice.features.push;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.push.gcm.GcmRegistration;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

public class PushFeature extends FeatureBase
{


	private GcmRegistration push;

	public PushFeature(Context context)
	{
		super(context);
	}


	//When the activation mode changes register the device with Google and send the token to the server.
    //This is subscribed to the IActivationEvent in the initialise() function below
	IActivationEvent activationEvent = new IActivationEvent()
    {
        @Override
        public void onEvent(Context context)
        {
            registerAndSubscribe();
        }
    };

    //create an event handler
    //When raiseEvent is called with a class of IPushEvent it will call this onEvent 
	PushHandler pushHandler = new PushHandler();


	@Override
	public void initialise()
	{
		// push must be set before any activation event can call registerAndSubscribe, so it is
		// created before subscribing.
		push = new GcmRegistration(context);//create a new GcmRegistration object to register the device with Google's push notification service 

		ISettings settings= new SettingsAdapter(context);
		Hub.getInstance(context).events().subscribe(activationEvent);//Subscribes to activation event and calls onEvent when raiseEvent is called with the IActivationEvent class

		// A device that is already activated registers now, since no activation event may come.
		if(settings.getActivated())
			registerAndSubscribe();
	}

	@Override
	public void shutDown()
	{
		Hub.getInstance(context).events().unSubscribe(activationEvent).unSubscribe(pushHandler);
	}


	//Register the device with Google and send the token to the server.
    private void registerAndSubscribe()
    {
        push.register();
        // Each call subscribes the handler again, which may duplicate it if the hub does not
        // ignore repeats.
        Hub.getInstance(context).events().subscribe(pushHandler);
    }

	//Returns "Push" as the id of this Feature.
	@Override
	public String getFeatureId()
	{
		return "Push";
	}
}
