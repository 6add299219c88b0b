package com.fenvilix.core.multidevice.features.push.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;

/**
* This class deals with the registration of a device onto the Google push notification service
*
*/
public class GcmRegistration {

    private Context context;
    private ISettings settings;
    private GoogleCloudMessaging gcm;
    private String token;

    public GcmRegistration(Context context)
    {
        this.context = context;
        this.gcm = GoogleCloudMessaging.getInstance(context);//static method to get another object to register the device
        this.settings = new SettingsAdapter(context);//settings adaptor to get the senderID
    }

    /**
    *this function registers the device with Google and raises an event with the token if it doesn't match the previous token
    *
    */
    public void register()
    {
        // The stored token is read before the background task so the new token can be compared
        // with it.
        final String original = settings.getC2dmToken();
        // Check device for Play Services APK.
        if (!checkPlayServices())
            return;

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // With 5 attempts and a doubling delay, waits are 1, 2, 4 and 8 seconds, 15
                // seconds at most, and there is no wait after the last failure.
                int MAX_ATTEMPTS = 5;
                int BACKOFF_MILLI_SECONDS = 1000;
                int backoff = BACKOFF_MILLI_SECONDS;

                for (int i = 0; i < MAX_ATTEMPTS; i++)
                {
                    try
                    {
                        String senders = settings.getGCMSenderId();
                        String otherIds = settings.getOtherGCMSenderIds();
                        // Extra sender ids are joined with commas, for example "a" and "b,c" give
                        // "a,b,c".
                        if(!TextUtils.isEmpty(otherIds))
                            senders = senders + "," + otherIds;
                        Log.d("GcmRegistration","Senders: " + senders);

                        // token is a field written on the background thread.
                        token = gcm.register(senders);

                        // compareTo throws if the stored token is null; an equal token raises no
                        // upload.
                        if (token.compareTo(original)!= 0) //if the token isn't the same as the one stored on Android then raise an IUploadEvent to send it to the server
                        {
                            PushTokenDto dto = new PushTokenDto(token);
                            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, dto);
                        } else {
                            Log.d("GcmRegistration","No change in token. Cancelling NotificationManager");
                        }

                        break;
                    }
                    catch (IOException e)
                    {
                        // On the fifth failure the trace is printed and registration gives up
                        // without reporting it.
                        if (i == MAX_ATTEMPTS - 1)
                        {
                            e.printStackTrace();
                            break;
                        }

                        try
                        {
                            Thread.sleep(backoff);
                        }
                        catch (InterruptedException e1)
                        {
                            // An interrupted sleep is reported and the loop goes on to retry at
                            // once.
                            AnalyticsTracker.sendException(context, "GCM REGISTRATION EXCEPTION", settings.getTagCode(), e1);
                        }

                        backoff *= 2;    // Increase the backoff exponentially
                    }
                }

                return null;
            }
        }.execute(null, null, null);
    }




    /**
    *Checks to see if Google Play Services is on the device
    *
    */
    private boolean checkPlayServices()
    {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);//static method to see if Google Play Services exists

        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return showToast(resultCode);
    }

    /**
    *This function handles a Google Play Services result other than success and returns whether registration should still go ahead.
    *
    */
    private boolean showToast(int resultCode)
    {
        switch (resultCode)
        {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_DISABLED:
                final String message = context.getString(R.string.common__playservice_needs_update);
                // The toast is posted to the main looper so it is safe to show from any thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();//TOAST THE MESSAGE ON THE SCREEN
                    }
                });
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // An outdated Play Services version still lets registration go ahead.
                return true;
            default:
                String msg = "Unable to connect to Google Play Services. Result code = " + resultCode;
                AnalyticsTracker.sendException(context, "GCM REGISTRATION EXCEPTION", settings.getTagCode(), new Exception(msg));
                Log.e("GcmRegistration", msg);
                break;
        }

        return false;
    }
}
