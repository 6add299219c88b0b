/*
 * Runs a timed battery drain test. It reads the battery level, then loads the device for a
 * configured number of seconds with busy hashing threads, full screen brightness, repeating
 * vibration and the rear camera torch. It then reads the level again and passes or fails by the
 * size of the drop. Entry is through selected(), which registers a charger receiver and calls
 * onResume(); that calls runTest(), which checks camera permission before startCamera() and
 * beginBatteryDrainTest() run. The countdown's onFinish routes to setTestResultFail() or
 * setResultOk(), and both post a TestResult to TestResultBus. The static volatile testIsRunning
 * flag stops the worker threads; finishBatteryLoad() clears it and undoes the load, and pausing,
 * unselecting or plugging in a charger all cancel the timer and call it.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.dto.TestResultValue;
import com.fenvilix.healthchecker.session.dto.TestResultValueType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Battery Drain Test fragment.
 * Tests the battery health by recording the battery drop in a given time.
 */
public class BatteryDrainTestFragment extends TestBaseFragment implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Set true only once a drain actually starts, which needs the start level to pass. runTest
     * skips its automatic start after that, so a later onResume does not restart the test; only
     * the retry button or a dialog's retry starts it again.
     */
    private boolean testAlreadyRun = false;
    /**
     * Keeps showErrorDialog from stacking dialogs when the charger receiver and the start-level
     * check both fire. It is cleared only by the dialog's own buttons.
     */
    private boolean errorDialogIsAlreadyDisplaying = false;

    /**
     * Read in onFinish after the load stops; saveTestResults stores it only when
     * testRanToCompletion is true.
     */
    int finishingBatteryPercent = 0;
    private int startingBatteryPercent = 0;
    /**
     * Sets the countdown length and is also reported as the elapsed seconds in the saved result.
     */
    private int drainTimeSeconds;
    private int minStartLevelPercent;
    private int maxStartLevelPercent;
    /**
     * The test fails only when the drop is strictly greater than this. For example, a start of 80
     * and an end of 74 with a limit of 5 gives a drop of 6, which fails; a drop of exactly 5
     * passes.
     */
    private int drainDropPercent;

    // Whether the countdown finished, so the measured values are saved with the result
    private boolean testRanToCompletion = false;
    /**
     * Fixed text that each CpuLoadThread feeds to its digest on every loop of its busy wait.
     */
    private static String stringToBeEncrypted = "fkdjf dkdjfh fkjdh dkfjh fdkjfh oi oiu " +
            "oiuoiuoiuoi oiuoiu oiu oi uoi uoiuoiuoiuoiu ouiu oiuo oiuoiuoiuo iuoiuoiuo";

    /**
     * Static so the static nested CpuLoadThread can read it without a fragment reference. It is
     * therefore shared by every instance of this fragment and every worker thread.
     */
    private static volatile boolean testIsRunning;

    /**
     * Back camera opened by startCamera and null whenever it is not held. stopCamera releases it
     * and sets it to null, so startCamera can open it again and the flash methods become no-ops.
     */
    private Camera cam;
    /**
     * Display surface for the camera preview, taken in onCreateView and again in surfaceCreated.
     * It is set to null in surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;

    private Vibrator vibratorService;
    /**
     * Full brightness, passed to ScreenTestUxHelper while the load runs.
     */
    private float maxScreenBrightness = 1.0F;
    /**
     * Captured in onCreateView before any change. It is restored by finishBatteryLoad, onFinish
     * and onDestroy.
     */
    private float originalScreenBrightness;

    private TextView introText;
    private AppCompatButton skipButton;
    private AppCompatButton retryButton;
    private TextView timerTextView;
    private TextView statusText;

    private AppCompatImageView batteryImage;
    private AppCompatImageView statusImage;
    private CountDownTimer countdownTimer;
    private BroadcastReceiver batteryChargingReceiver;
    /**
     * Set when camera permission was denied with "never ask again". It switches
     * startTestOnceCameraPermissionAllowed to the always-denied snackbar, which offers no new
     * request.
     */
    private boolean noCameraPermissionsDontAskAgain = false;

    private Snackbar snackbar;

    /**
     * shouldShowRequestPermissionRationale returns false both when the permission was granted and
     * when it was denied with "never ask again", so a self-check tells the two apart. Granted
     * starts the camera and the drain at once; denied sets the flag. A plain denial, where the
     * rationale is still shown, does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // for each permission check if the user granted/denied them

        for (String perm : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm)) {
                // user also CHECKED "never ask again"
                if (ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                    beginBatteryDrainTest();
                } else {
                    noCameraPermissionsDontAskAgain = true;
                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_battery_drain_test, container, false);

        SurfaceView surfaceView = v.findViewById(R.id.batteryDrainTestSurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        batteryImage = v.findViewById(R.id.image_BatteryDrain);

        // This is the same view as batteryImage, looked up again as an animation view only to set
        // its rendering options.
        LottieAnimationView animationView = v.findViewById(R.id.image_BatteryDrain);
        animationView.useHardwareAcceleration(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        introText = v.findViewById(R.id.battery_drain_intro_text);

        skipButton = v.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);

        retryButton = v.findViewById(R.id.button_retry_battery_drain);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }

        statusImage = v.findViewById(R.id.statusImage);
        statusImage.setVisibility(View.INVISIBLE);
        timerTextView = v.findViewById(R.id.textViewCountDown);
        statusText = v.findViewById(R.id.statusTextView);

        // Config values are read once for each view creation, so later changes in storage do not
        // affect this view.
        IBatteryConfigValueStorage batteryConfigValueStorage = DiagnosticsSession.get(context).getTestSessionManager()
                .getBatteryConfigValueStorage();

        drainTimeSeconds = batteryConfigValueStorage.getDrainTimeSeconds();
        drainDropPercent = batteryConfigValueStorage.getDrainDropPercent();
        minStartLevelPercent = batteryConfigValueStorage.getMinStartLevelPercent();
        maxStartLevelPercent = batteryConfigValueStorage.getMaxStartLevelPercent();

        // Before a drain starts, only the intro text and the skip button are visible.
        batteryImage.setVisibility(View.GONE);
        timerTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.INVISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);

        originalScreenBrightness = ScreenTestUxHelper.getCurrentScreenBrightness(getActivity());

        // Runs drainTimeSeconds*1000 + 1000 ms with a tick every 200 ms. For example, 120 seconds
        // gives 121000 ms. The 200 ms tick keeps the mm:ss text from skipping seconds.
        countdownTimer = new CountDownTimer(drainTimeSeconds * 1000 + 1000, 200) {
            // Formatting millisUntilFinished as a Date only works because the value is under an
            // hour; mm:ss wraps at 60 minutes, and the format uses UTC so no zone offset shifts
            // minutes and seconds.
            SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
            Date lastTickDate;

            {
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                lastTickDate = new Date(millisUntilFinished);
                timerTextView.setText(timeFormat.format(lastTickDate));
            }

            @Override
            public void onFinish() {
                // Stop battery load and shut off flash
                testRanToCompletion = true;
                finishBatteryLoad();

                ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);

                PowerUtils powerUtils = new PowerUtils();
                // The end level is read after finishBatteryLoad, so it reflects the battery once
                // the load has stopped.
                finishingBatteryPercent = powerUtils.getBatteryReading(context).currentPercent;

                // Drop = start - end. For example, 90 - 83 = 7 against a limit of 5 fails, while
                // 90 - 86 = 4 passes.
                if (startingBatteryPercent - finishingBatteryPercent > drainDropPercent) {
                    setTestResultFail();
                    // The explanation is formatted with the measured drop first and the allowed
                    // limit second.
                    showFailedDialog(String.format(getString(R.string.health_checker__poor_battery_health_explanation), startingBatteryPercent - finishingBatteryPercent, drainDropPercent));
                }else {
                    setResultOk();
                }
            }

        };
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the test only when this page is the selected one. selected() calls onResume
        // directly, so the test also starts when the page becomes selected.
        if (!isSelected()) {
            return;
        }
        skipButton.setEnabled(true);
        runTest();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing mid-run stops the timer and the load and offers retry. No result is saved, so
        // the test stays open until the user retries or skips.
        if (testIsRunning) {
            countdownTimer.cancel();
            finishBatteryLoad();
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears testIsRunning first so every CpuLoadThread leaves its loop on its next check. It then
     * releases the camera, which also turns the torch off, cancels vibration, restores brightness
     * and swaps the timer for the battery image. Each step checks for null, so calling it when
     * nothing is running does no harm.
     */
    private void finishBatteryLoad() {
        testIsRunning = false;
        stopCamera();

        if (vibratorService != null && vibratorService.hasVibrator()) {
            vibratorService.cancel();
        }

        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);
        batteryImage.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.GONE);
    }

    private void stopCamera() {
        if (cam != null) {
            // The torch is switched off while the camera is still open, because its parameters
            // cannot be set after release.
            turnFlashOff();
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * Does nothing without an open camera or torch support, so the drain can stop on devices
     * without a flash.
     */
    private void turnFlashOff() {
        if (cam == null || !cameraSupportsFlash()) {
            return;
        }

        Camera.Parameters params = cam.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(params);
    }

    /**
     * Checks to see if this device's camera supports flash mode "torch"
     *
     * @return true if this camera supports Torch flash mode, false otherwise.
     */
    private boolean cameraSupportsFlash() {
        // Check to see if this device's camera supports flash mode "torch"
        if (cam != null) {
            try {
                Camera.Parameters params = cam.getParameters();

                // Supported flash modes can be null, for example on a camera with no flash, so it
                // is checked before contains.
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Restores brightness and releases the camera when the fragment is destroyed, independent
        // of the unSelected path.
        super.onDestroy();

        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), originalScreenBrightness);

        stopCamera();
    }

    /**
     * Torch mode keeps the LED lit continuously as part of the load. Without a camera or torch
     * support the drain runs on CPU, screen and vibration alone.
     */
    private void turnFlashOn() {
        if (cam == null || !cameraSupportsFlash()) {
            return;
        }
        Camera.Parameters params = cam.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(params);
    }

    /**
     * Acts only while a drain is running; outside a run, a charger connection is ignored. The run
     * is stopped and an error dialog offers retry or skip.
     */
    private void handleChargerConnected() {
        if (testIsRunning) {
            countdownTimer.cancel();
            finishBatteryLoad();

            showErrorDialog(getString(R.string.health_checker__battery_health), getString(R.string.health_checker__test_cannot_be_run_with_connected_charger));
        }
    }

    @Override
    public void selected() {
        super.selected();
        // A new receiver is made on each selection and unregistered in unSelected. Only
        // ACTION_POWER_CONNECTED leads to an action.
        batteryChargingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                // Guards against broadcasts that arrive after the page was unselected or the
                // fragment was detached.
                if (isSelected() && isAdded()) {
                    if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                        handleChargerConnected();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        context.registerReceiver(batteryChargingReceiver, filter);

        // Starts the test through the same path the system lifecycle uses, because the system's
        // own onResume may have run earlier while this page was not selected.
        onResume();

        sendTestStartedEvent();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Cancelling the timer and clearing the load are both harmless when no drain is running.
        countdownTimer.cancel();
        finishBatteryLoad();
        if (batteryChargingReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. The field is set to null only after a successful unregister.
            try {
                context.unregisterReceiver(batteryChargingReceiver);
                batteryChargingReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    private void runTest() {
        if (!isAdded()) {
            return;
        }
        // Records the test as run in storage each time the page is shown, even before the camera
        // permission is granted.
        markTestAsRun();

        if (!testAlreadyRun) {
            startTestOnceCameraPermissionAllowed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // Attaches the preview when the camera was opened before its surface existed.
            if (cam != null) {
                cam.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays held until stopCamera.
        if (cam != null) {
            cam.stopPreview();
        }
        surfaceHolder = null;

    }

    private void startCamera() {
        // Releases any camera already held first, because the back camera cannot be opened twice
        // and retries call this again.
        stopCamera();
        try {
            cam = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (RuntimeException e) {
            // In use by another app or absent: the drain runs without the torch.
            e.printStackTrace();
            return;
        }
        try {
            // surfaceHolder may still be null if the surface is not ready; surfaceCreated attaches
            // it later.
            cam.setPreviewDisplay(surfaceHolder);
            cam.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startTestOnceCameraPermissionAllowed() {

        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            // Turn on camera
            startCamera();

            // Start the drain test
            beginBatteryDrainTest();

        } else {

            // Denied with "never ask again": the snackbar only tells the user and dismisses on
            // tap, because a new request would not show a prompt.
            if (noCameraPermissionsDontAskAgain) {
                snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
            } else {
                //We show the snackbar here if user denied but did not check "never ask again"
                snackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content), context.getString(R.string.common__permission_camera), Snackbar.LENGTH_INDEFINITE);
                // More lines are allowed so a long permission message in the snackbar is not cut
                // off.
                TextView snackbarText =  snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                if(snackbarText != null){
                    snackbarText.setMaxLines(5);
                }
                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color))
                        .setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-checks at tap time, because the permission may have been
                                // granted elsewhere while the snackbar was showing.
                                if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                                } else {
                                    startCamera();
                                    beginBatteryDrainTest();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Show an error alert letting the user retry or skip the test.
     *
     * @param title Title for the dialog
     * @param message Message body for the dialog
     */
    private void showErrorDialog(final String title, final String message) {
        if (errorDialogIsAlreadyDisplaying) {
            return;
        }

        errorDialogIsAlreadyDisplaying = true;

        // Not cancelable, so the user must choose retry or skip. Retry reopens the camera and
        // starts again, which can bring the dialog back if the cause remains, for example a
        // charger that is still connected.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialogIsAlreadyDisplaying = false;
                        startCamera();
                        beginBatteryDrainTest();
                    }
                })
                .setNegativeButton(context.getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialogIsAlreadyDisplaying = false;
                        skipButton.setEnabled(false);
                        // Skip stores the skipped state, sends the skip event and moves to the
                        // next test.
                        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_DRAIN_TEST);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_SKIP);
                        getPlayer().nav().goNext();
                    }
                })
                .show();
    }
    /**
     * Shown after setTestResultFail has already saved FAILED. Retry starts a new drain, and "next"
     * moves on with that result in place.
     */
    private void showFailedDialog(final String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(context.getString(R.string.health_checker__poor_battery_health)).setMessage(message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCamera();
                        beginBatteryDrainTest();
                    }
                })
                .setNegativeButton(context.getString(R.string.health_checker__battery_health_next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        skipButton.setEnabled(false);
                        getPlayer().nav().goNext();
                    }
                })
                .show();
    }

    private void beginBatteryDrainTest() {

        batteryImage.setVisibility(View.GONE);
        timerTextView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);

        // Force screen to 100% brightness
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), maxScreenBrightness);

        PowerUtils powerUtils = new PowerUtils();
        startingBatteryPercent = powerUtils.getBatteryReading(context).currentPercent;
        // Reset so that a run stopped early is saved with -1 values rather than stale numbers from
        // an earlier run.
        testRanToCompletion = false;

        // With a minimum of 30 and a level of 25, the error dialog shows and testAlreadyRun stays
        // false, so the next onResume tries again.
        if (startingBatteryPercent < minStartLevelPercent) {
            showErrorDialog(getString(R.string.health_checker__battery_health), String.format(getString(R.string.health_checker__battery_level_not_sufficient), minStartLevelPercent));

        } else {
            testAlreadyRun = true;
            // Set before the charging check because handleChargerConnected acts only while
            // testIsRunning is true; this lets it stop the run and show its dialog.
            testIsRunning = true;

            // Check if charging
            if (new PowerUtils().getBatteryReading(context).charging) {
                handleChargerConnected();
            } else {
                retryButton.setVisibility(View.INVISIBLE);
                // The timer starts before the load, so onFinish is the only normal end of the
                // load.
                countdownTimer.start();

                // Start CPU load until the test stops
                startBatteryLoad();
            }
        }
    }

    private void startBatteryLoad() {
        // Fifty hashing threads are started with no references kept. They stop only through
        // testIsRunning.
        for (int i = 0; i < 50; i++) {
            new CpuLoadThread("[Thread" + i + "]").start();
        }
        // Force screen to 100% brightness
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), maxScreenBrightness);

        vibratorService = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibratorService != null && vibratorService.hasVibrator()) {
            // The pattern means no delay, vibrate 500 ms, pause 1000 ms, and repeat index 0 loops
            // it from the start until cancel() in finishBatteryLoad.
            vibratorService.vibrate(new long[]{0L, 500L, 1000L}, 0);
        }

        turnFlashOn();
    }

    private static class CpuLoadThread extends Thread {

        private String threadName;

        public CpuLoadThread(String threadName) {
            super(threadName);
            this.threadName = threadName;
        }

        @Override
        public void run() {
            // Each thread keeps its own digest; MessageDigest instances are not shared between
            // threads.
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Each worker spins until testIsRunning is false. The field is volatile, so every
            // thread sees the change on its next loop.
            while (testIsRunning) {
                // Heavy CPU load, just hash text with SHA-512
                try {
                    messageDigest.update(stringToBeEncrypted.getBytes("ASCII"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // digest() returns the 64-byte hash and resets the digest, so each loop hashes the
                // same input from scratch. The Base64 result is discarded and only adds work.
                byte[] bytes = messageDigest.digest();
                Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
            }
        }
    }

    /**
     * Marks this test as ran and saves this to the {@link TestStateStorage}.
    */
    private void markTestAsRun() {
        // The stored flag lets other parts of the session see that this test was started.
        TestStateStorage testStateStorageStorage = new TestStateStorage(context);
        testStateStorageStorage.setBatteryDrainTestRan(true);
    }

    private void sendTestStartedEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_STARTED);
    }

    private void sendTestCompleteEvent() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_COMPLETE);
    }

    private void updateUIBasedOnResult(boolean succeeded) {
        // Skip and retry are hidden for the rest of this view's life once a result is shown.
        skipButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        introText.setText(context.getResources().getString(R.string.health_checker__battery_drain_test_title));

        if (succeeded) {

            statusImage.setImageResource(R.drawable.ic_tick_green);
            statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
            statusText.setText(context.getString(R.string.health_checker__nice_work));
            statusText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);

        } else {
            statusImage.setImageResource(R.drawable.ic_x_red);
            statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
            statusText.setText(context.getString(R.string.health_checker__incorrect));
            statusText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores "PASSED" or "FAILED" with three values. For example, a start of 80, an end of 76 and
     * 300 seconds become "80", "76" and "300". The elapsed value is the configured
     * drainTimeSeconds, not a measured time, and any run that did not finish stores "-1" for all
     * three.
     */
    private void saveTestResults(String state) {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_DRAIN_TEST);
        result.setState(state);


        if (testRanToCompletion) {

            List<TestResultValue> testResultValues = new ArrayList<TestResultValue>();
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_START_LEVEL_PERCENT, Integer.toString(startingBatteryPercent)));
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_END_LEVEL_PERCENT, Integer.toString(finishingBatteryPercent)));
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_TIME_ELAPSED_SECONDS, Integer.toString(drainTimeSeconds)));
            result.setValues(testResultValues);
        } else {
            List<TestResultValue> testResultValues = new ArrayList<TestResultValue>();
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_START_LEVEL_PERCENT, "-1"));
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_END_LEVEL_PERCENT, "-1"));
            testResultValues.add(new TestResultValue(TestResultValueType.BATTERY_DRAIN_TIME_ELAPSED_SECONDS, "-1"));
            result.setValues(testResultValues);
        }
        TestResultBus.onTestResult(result);
    }

    private void setTestResultFail() {
        // Order: stop the timer and load, show the cross, save FAILED, then send the completion
        // event.
        countdownTimer.cancel();
        finishBatteryLoad();
        updateUIBasedOnResult(false);
        saveTestResults("FAILED");

        sendTestCompleteEvent();
    }

    private void setResultOk() {
        // The load was already stopped in onFinish before this runs, so only the timer is
        // cancelled here before the pass is shown, saved and the next page is scheduled.
        countdownTimer.cancel();
        batteryImage.setVisibility(View.VISIBLE);
        sendTestCompleteEvent();
        updateUIBasedOnResult(true);
        saveTestResults("PASSED");
        goNextWithDelay();
    }

    private void showSkipDialog() {
        // Nothing is shown if the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(context.getString(R.string.health_checker__finish_battery_health_review))
                .setPositiveButton(context.getString(R.string.common__yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //We allow the user to continue with the test
                                if (skipButton != null) {
                                    skipButton.setEnabled(true);
                                }
                                dialog.dismiss();

                            }
                        })
                .setNegativeButton(getString(R.string.health_checker__skip_test),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Skipping records the skipped state and the analytics event
                                // before moving to the next test.
                                TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_BATTERY_DRAIN_TEST);
                                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_DRAIN_TEST_SKIP);
                                dialog.dismiss();
                                getPlayer().nav().goNext();
                            }
                        })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Two separate checks; a view matches at most one of the two ids.
        if (id == R.id.button_test_skip_button) {
            showSkipDialog();

        }
        // Retry reopens the camera and re-runs the start-level and charging checks through
        // beginBatteryDrainTest.
        if (id == R.id.button_retry_battery_drain) {
            // Turn on camera
            startCamera();

            // Start the drain test
            beginBatteryDrainTest();
        }
    }
}
