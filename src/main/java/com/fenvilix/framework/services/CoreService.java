/*
 * Runs a long-lived started service that executes ITask objects sent in start intents on one
 * background HandlerThread, so posted tasks run one after another off the main thread. onCreate
 * registers a screen on/off receiver, and registers the connectivity receiver only on API levels N
 * and N_MR1. onDestroy unregisters them under the same conditions. postTask is the entry point: it
 * packs the task into an intent and starts the service, as a foreground service on Android O and
 * later, where onStartCommand then calls startForeground.
 */
package com.fenvilix.framework.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.framework.receivers.InhanceConnectivityReceiver;

import java.io.Serializable;

public class CoreService extends Service
{
    public final static String TAG = "CoreService";
    public final static String TASK = "TASK";
    /**
     * Handler on the HandlerThread's looper. It is created in onCreate, which runs before any
     * onStartCommand, so it is set by the time tasks are posted.
     */
    private Handler handler;

    /**
     * Returning null means the service cannot be bound and is used only through start intents.
     */
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static final String SCREEN_ON_INTENT = "com.fenvilix.SCREEN_ON";
    public static final String SCREEN_OFF_INTENT = "com.fenvilix.SCREEN_OFF";

    public static final String ACTION_FOREGROUND = "com.yougetitback.androidapplication.FOREGROUND";
    public static final String ACTION_BACKGROUND = "com.yougetitback.androidapplication.BACKGROUND";

    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver connectivityReceiver;


    /**
     * Relays the screen on and off system broadcasts as SCREEN_ON_INTENT and SCREEN_OFF_INTENT,
     * and ignores intents that have no action.
     */
    public class ScreenOnOffReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() == null)
                return;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                context.sendBroadcast(new Intent(SCREEN_ON_INTENT));
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                context.sendBroadcast(new Intent(SCREEN_OFF_INTENT));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        IntentFilter connFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        IntentFilter compositeFilter = new IntentFilter();
        compositeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        compositeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);


        screenReceiver = new ScreenOnOffReceiver();
        connectivityReceiver = new InhanceConnectivityReceiver();

        registerReceiver(screenReceiver, filter);

        // The connectivity receiver is registered only on Android 7.0 and 7.1, so on other
        // versions this service relays no connectivity broadcasts.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
            registerReceiver(connectivityReceiver, connFilter);

        // handler thread initialization
        HandlerThread thread = new HandlerThread("CoreService", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        // Tasks posted to this handler run serially on the thread started just above.
        handler = new Handler(thread.getLooper());
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts the sticky service after killing it, so
        // there is no task to run.
        if (intent == null)
        {
            return START_STICKY;
        }
        // Intents from postTask carry no action, so on O and later they reach the branch that
        // calls startForeground, which a service started through startForegroundService must do
        // promptly. The explicit FOREGROUND and BACKGROUND actions show or remove the
        // notification.
        if (intent.getAction() != null)
        {
            if (intent.getAction().equals(ACTION_FOREGROUND))
                showForegroundNotification();
            else if (intent
                    .getAction()
                    .equals(ACTION_BACKGROUND))
                stopForeground(true);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            showForegroundNotification();

        // Check if any task was passed, if any, queue it
        Serializable task = intent.getSerializableExtra(TASK);
        // A missing extra or one that is not an ITask is ignored. The task's run method is called
        // later on the handler thread.
        if (task instanceof ITask)
        {
            handler.post((ITask) task);
        }
        return START_STICKY;
    }

    private void showForegroundNotification()
    {
        // Tapping the notification opens the app's own launcher activity.
        PendingIntent invoke = PendingIntent.getActivity(getApplicationContext(), 0, getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName()), 0);
        // Because the id is fixed, repeated calls replace the same notification instead of adding
        // new ones.
        int notificationId = 100;

        // On Android O and later the notification is placed in the "Core Notifications" channel.
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getApplicationContext(), "Core Notifications")
                .setContentIntent(invoke)
                .setContentTitle(getString(R.string.hub__app_name))
                .setSmallIcon(R.drawable.ic_notification);
        startForeground(notificationId, notBuilder.build());
    }

    @Override
    public void onDestroy()
    {
        // Unregistration repeats onCreate's conditions, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        // only registered on N and N_MR1
        if (connectivityReceiver != null
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1))
            unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /**
     * Starts the service with the task as a Serializable extra, so every field the task holds must
     * itself be serializable.
     */
    public static void postTask(Context context, ITask iTask)
    {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(TASK, iTask);
        // From O on, a background app may not call startService, so startForegroundService is used
        // and the service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }
}
