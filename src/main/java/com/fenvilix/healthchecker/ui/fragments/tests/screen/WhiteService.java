/*
 * Foreground service that covers the screen with a full-screen, touch-through white overlay,
 * mirroring its text and overriding screen brightness as the start intent asks. After the overlay
 * is added, the text is hidden at 1.5 s and a WHITE_SERVICE_IS_READY local broadcast goes out at 2
 * s, so a listener knows the plain white screen is showing. The service stops itself after 10 s,
 * and onDestroy removes the overlay.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.ui.views.MirrorTextView;

public class WhiteService extends Service {

    private static final String TAG = "WhiteService";

    /**
     * Inflated once in onCreate; the same view is added to and removed from the window manager.
     */
    private ViewGroup whiteView;
    protected MirrorTextView textView;

    private static final int NOTIFICATION_ID = 987015;


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported and returns null.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so its window layout comes from the WindowManager params built
        // in addWhiteView.
        whiteView = (ViewGroup) inflater.inflate(R.layout.white_screen, null);



    }

    private void hideTextView(){
        textView = whiteView.findViewById(R.id.steadyText);
        textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean stopService(Intent name) {

        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ongoing notification is posted and the service put in the foreground before the
        // overlay is shown.
        Notification notification = aNotification();
        startForeground(NOTIFICATION_ID, notification);

        // Without extras the text is not mirrored and brightness is 1, the maximum.
        boolean mirror = intent.getBooleanExtra("Mirrored", false);
        float brightness = intent.getFloatExtra("ScreenBrightness", 1);

        textView = whiteView.findViewById(R.id.steadyText);
        textView.setMirrored(mirror);

        addWhiteView(brightness);
        // The second delay is counted from the end of the first, so the text hides at about 1500
        // ms and the broadcast is sent at about 2000 ms, even if adding the overlay failed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                hideTextView();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //notify the main thread that this service is finished loading
                        Intent broadcastIntent = new Intent(MirrorTestLocalBroadcast.WHITE_SERVICE_IS_READY);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                    }
                }, 500);
            }            
        }, 1500);

        //if this service is still running 10 seconds later, then it must be terminated
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 10000);

        // Not sticky: if the system kills the service it is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the overlay here covers both the 10-second self-stop and any external stop.
        removeWhiteView();
        super.onDestroy();
    }

    private void addWhiteView(float brightness) {

        // Overlay window type by API level: 26 and later use TYPE_APPLICATION_OVERLAY, exactly 25
        // uses TYPE_SYSTEM_OVERLAY, older releases TYPE_TOAST.
        int delayType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            delayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT == 25) {
            delayType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            delayType = WindowManager.LayoutParams.TYPE_TOAST;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, delayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER;
        // This assignment replaces the constructor's flags; NOT_TOUCHABLE lets touches pass to
        // what lies beneath, and together with screenBrightness below the window sets the display
        // brightness while it is shown.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // user-customizable screen brightness
        params.screenBrightness = brightness;

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            // If the window manager rejects the view, the failure is reported to analytics and
            // logged, and the service keeps running its timers.
            try { windowManager.addView(whiteView, params); }
            catch (Exception e) {
                AnalyticsTracker.sendAnalyticsEvent(getApplicationContext(), HealthAnalyticsEvent.MIRROR_TEST_COULD_NOT_DISPLAY_WHITE_SCREEN,"");
                Log.d(TAG, "addWhiteView - " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void removeWhiteView() {

        WindowManager whiteManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (whiteManager != null) {
            try {
                // Throws when the view was never attached, as after a failed addView; that is
                // caught and printed.
                whiteManager.removeViewImmediate(whiteView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Notification aNotification() {

        // Uses the channel id "Device Tests" and sets no title or text; ongoing and local-only, so
        // it is not bridged to other devices.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"Device Tests")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setLocalOnly(true)
                .setOngoing(true);

        return builder.build();
    }



}
