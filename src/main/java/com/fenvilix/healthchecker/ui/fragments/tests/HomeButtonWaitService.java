package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fenvilix.healthchecker.R;

/**
 * Started by the home button test once the home press is recorded and the app has asked to be
 * brought back. Android holds back activity starts for a few seconds after the home key, so this
 * foreground service covers the home screen with a white overlay for that time, then removes it
 * and stops.
 */
public class HomeButtonWaitService extends Service {

    private static final String TAG = "HomeButtonWaitService";
    private static final int NOTIFICATION_ID = 987016;

    /**
     * How long the overlay stays up; Android delays app switches for 5 seconds after home.
     */
    private static final long WAIT_TIME_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View whiteView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService on O and later, so this must come first.
        startForeground(NOTIFICATION_ID, aNotification());

        if (whiteView == null) {
            addWhiteView();
        }

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, WAIT_TIME_MS);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeWhiteView();
        super.onDestroy();
    }

    private void addWhiteView() {
        int overlayType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT == 25) {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_TOAST;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);

        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            // Fails without the overlay permission; the service then only waits.
            try {
                windowManager.addView(view, params);
                whiteView = view;
            } catch (Exception e) {
                Log.d(TAG, "addWhiteView - " + e.getMessage());
            }
        }
    }

    private void removeWhiteView() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null && whiteView != null) {
            try {
                windowManager.removeViewImmediate(whiteView);
            } catch (Exception e) {
                Log.d(TAG, "removeWhiteView - " + e.getMessage());
            }
        }
        whiteView = null;
    }

    private Notification aNotification() {
        // The "Device Tests" channel is created by DeviceTestsFeature.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "Device Tests")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setLocalOnly(true)
                .setOngoing(true);
        return builder.build();
    }
}
