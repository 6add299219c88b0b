/*
 * Runs a camera test screen that passes when the Play Services face detector tracks a face with
 * more than four landmarks, and lets the user fail or skip it through a dialog. Subclasses supply
 * the camera facing, texts, animation, result type and analytics hooks. When the page is selected
 * and resumed, it checks Play Services, then the camera permission (prompting through a snackbar),
 * then builds a FaceDetector whose MultiProcessor gives each face its own FaceTracker. A tracker's
 * success callback hops to the UI thread, shows the pass status, posts a PASSED result to
 * TestResultBus and moves on. The camera source is released in onPause and onDestroy and rebuilt
 * on the next resume.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import java.io.IOException;

public abstract class CameraTestBaseFragment extends TestBaseFragment implements View.OnClickListener, FacialDetectListener {
    /**
     * The permission prompt last created, kept so unSelected can dismiss it when the user leaves
     * the page.
     */
    private Snackbar snackbar;
    private AppCompatButton skipButton;
    private TextView testInstructions;
    /**
     * Request code given to the Play Services error dialog and matched in onActivityResult to
     * retry the camera setup.
     */
    private static final int RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE = 9001;
    private CameraSourcePreview cameraPreview;
    /**
     * Null until startFacialRecognition builds it; it is released and set back to null in onPause,
     * in onDestroy and when the preview fails to start, so the next resume builds a fresh one.
     */
    private CameraSource cameraSource = null;
    private GraphicOverlay faceOverlay;
    /**
     * Set by onRequestPermissionsResult when the camera was refused with no rationale to show; it
     * switches the prompt to the always-denied snackbar.
     */
    private boolean noCameraPermissionsDontAskAgain = false;
    private AppCompatImageView statusImage;
    private TextView statusText;

    /**
     * True while a detected face should count as a pass; cleared by the first success or by
     * tapping skip, and set again by selected() and by the dialog's No button.
     */
    private boolean isSearchingForFace = true;

    // Exposes methods to fragment
    abstract TestResultType getTestResultType();

    /**
     * Called from onResume each time the page resumes while selected.
     */
    abstract void markTestAsRun();

    abstract int getCameraImageResourceId();

    /**
     * Passed to CameraSource.Builder.setFacing, so it must return a CameraSource facing constant.
     */
    abstract int getCameraFacing();

    abstract String getInstructionString();

    /**
     * Replaces the instructions once a pass or fail status is shown.
     */
    abstract String getTestTitle();

    abstract String getSkipDialogMessage();

    /**
     * Sent from selected(); the complete event goes out on both pass and fail, and the skip event
     * from either dialog's skip button.
     */
    abstract void sendTestStartedEvent();

    abstract void sendTestCompleteEvent();

    abstract void sendTestSkipEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up here are used by the result and permission methods, so those must
        // only run after this method.
        View root = inflater.inflate(R.layout.fragment_camera_test_detect_face, container, false);

        this.skipButton = (AppCompatButton) root.findViewById(R.id.camera_test_skip_button);

        testInstructions = (TextView) root.findViewById(R.id.test_instructions);
        testInstructions.setText(getInstructionString());

        LottieAnimationView animationView = (LottieAnimationView) root.findViewById(R.id.lottieAnimationView);
        animationView.useHardwareAcceleration(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        // The subclass gives the animation as a resource id, letting each camera test show its own
        // picture.
        animationView.setAnimation(getCameraImageResourceId());

        // status views shown once the test completes
        statusImage = (AppCompatImageView) root.findViewById(R.id.statusImage);
        statusText = (TextView) root.findViewById(R.id.statusTextView);

        this.skipButton.setOnClickListener(this);

        // Trackers draw their face boxes into faceOverlay, which the preview shows on top of the
        // camera frames.
        this.cameraPreview = (CameraSourcePreview) root.findViewById(R.id.preview);
        this.faceOverlay = (GraphicOverlay) root.findViewById(R.id.faceOverlay);

        return root;
    }

    /**
     * Reached only from Yes in the skip dialog: it shows the red cross, hides skip, posts a FAILED
     * result, sends the complete event and advances after a delay.
     */
    private void setTestResultFail() {
        testInstructions.setText(getTestTitle());
        statusImage.setImageResource(R.drawable.ic_x_red);
        statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
        statusText.setText(context.getString(R.string.health_checker__incorrect));
        skipButton.setVisibility(View.INVISIBLE);
        TestResult result = new TestResult(getTestResultType());
        result.setState("FAILED");
        TestResultBus.onTestResult(result);

        // Send Analytics
        sendTestCompleteEvent();
        goNextWithDelay();
    }

    /**
     * In power save mode it raises the alarm stream to its maximum, starts a 200 ms beep and sets
     * the stream back to its old level; otherwise it vibrates for 1000 ms.
     */
    private void userFeedBack() {
        // In power save mode play a tone at full alarm volume, otherwise vibrate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                }
                // Returning here means power save mode never vibrates, even when no AudioManager
                // is available.
                return;
            }
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from O, so older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (vibrator != null) {
                vibrator.vibrate(1000);
            }
        }
    }

    /**
     * Runs on the UI thread from onFacialDetectSuccess, only while the page is selected and
     * attached.
     */
    private void setResultOk() {
        // User Feedback
        userFeedBack();

        sendTestCompleteEvent();

        testInstructions.setText(getTestTitle());
        statusImage.setImageResource(R.drawable.ic_tick_green);
        statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
        statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
        statusText.setText(context.getString(R.string.health_checker__nice_work));
        skipButton.setVisibility(View.INVISIBLE);
        TestResult result = new TestResult(getTestResultType());
        result.setState("PASSED");
        TestResultBus.onTestResult(result);
        goNextWithDelay();

    }

    /**
     * Calls onResume directly because onResume does nothing while the page is not selected, so
     * selecting an already resumed fragment still starts the camera.
     */
    @Override
    public void selected() {
        super.selected();
        onResume();

        sendTestStartedEvent();
        // Reset after onResume so a fresh selection can pass again even if an earlier visit or a
        // skip cleared the flag.
        isSearchingForFace = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected page opens the camera; others wait for selected() to call back in.
        if (!isSelected()) {
            return;
        }
        markTestAsRun();


        if (skipButton != null) {
            skipButton.setEnabled(true);
        }

        // Stops any running preview first so the camera is not started twice when onResume runs
        // again.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getActivity());
        // A missing or outdated Play Services shows its error dialog; its result comes back in
        // onActivityResult under RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE);
            dlg.show();
        } else {
            startPreviewOnceCameraPermissionAllowed();
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();

        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera while paused; the next onResume rebuilds the source through
        // startFacialRecognition.
        if (this.cameraPreview != null) {
            cameraPreview.stop();
        }

        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    // Returns from the Google Play Services update dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retries the permission and camera path whatever the result code is.
        if (requestCode == RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE) {
            // check that the user has upgraded play services, and if they have proceed.
            startPreviewOnceCameraPermissionAllowed();
        }
    }

    /**
     * Accurate mode with all landmarks is needed because a pass depends on counting landmarks. If
     * the detector is not operational, a dialog that cannot be cancelled offers to close (shutting
     * navigation down), retry (building a new detector) or skip the test.
     */
    private void startFacialRecognition() {

        final FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        if (detector.isOperational()) {

            MultiProcessor.Builder<Face> builder = new MultiProcessor.Builder<>(new FaceTrackerFactory());
            detector.setProcessor(builder.build());

        } else {

            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_TEST_FACIAL_RECOGNITION_NOT_INSTALLED);

            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(context.getString(R.string.common__error))
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setMessage(context.getString(R.string.health_checker__facial_detection_library_not_installed))
                    .setNegativeButton(context.getString(R.string.common__close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPlayer().nav().shutDown();
                        }
                    })
                    .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startFacialRecognition();
                        }
                    })
                    .setNeutralButton(context.getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                            sendTestSkipEvent();
                            getPlayer().nav().goNext();
                        }
                    })
                    .show();

            // Returning leaves cameraSource null, so no preview starts until a retry succeeds.
            return;
        }

        // Creates and starts the camera.
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(640, 480)
                .setFacing(getCameraFacing())
                .setRequestedFps(30.0f)
                .build();

        startCameraPreview();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Acts only on permissions with no rationale to show: granted starts detection, denied
        // means the user chose never to be asked again. A denial that may still be asked about is
        // ignored here.
        for (final String permission : permissions) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    startFacialRecognition();
                } else {
                    // The permission has been rejected and the user has indicated that they don't want to be asked again
                    noCameraPermissionsDontAskAgain = true;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With the permission it starts at once; after a permanent denial it shows the always-denied
     * snackbar; otherwise an indefinite snackbar explains the need and asks on its OK action.
     */
    private void startPreviewOnceCameraPermissionAllowed() {

        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startFacialRecognition();
        } else {

            if (noCameraPermissionsDontAskAgain) {
                // Tapping the snackbar body dismisses it.
                snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);

                snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });

            } else {
                snackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content),
                        context.getString(R.string.common__permission_camera), Snackbar.LENGTH_INDEFINITE);
                // Lets the long permission text wrap to up to five lines instead of being cut
                // short.
                TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                if (tv != null) {
                    tv.setMaxLines(5);
                }

                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color))
                        .setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Checks again because the permission may have been granted while
                                // the snackbar was showing.
                                if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                                } else {
                                    startFacialRecognition();
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Starts the camera preview with the face overlay, releasing the camera source if it can't be started.
     */
    private void startCameraPreview() {

        // The source is null when the detector was not operational or an earlier start failed; an
        // IOException releases it so the next resume builds a new one.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, faceOverlay);
            } catch (IOException e) {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Creates a face tracker for each detected face. Each tracker maintains a face graphic within the
     * associated face overlay.
     */
    private class FaceTrackerFactory implements MultiProcessor.Factory<Face> {

        @Override
        public Tracker<Face> create(Face face) {
            // Each new face gets its own tracker drawing into the shared overlay and reporting to
            // this fragment; every tracker's graphic gets id 0.
            return new FaceTracker(faceOverlay, 0, CameraTestBaseFragment.this);
        }
    }


    @Override
    public void onFacialDetectSuccess() {
        // Called from a tracker off the UI thread; clearing the flag first lets only the first
        // success be handled, and the runnable checks again because the page may have been left or
        // the fragment detached before it runs.
        if (isSearchingForFace) {
            isSearchingForFace = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSelected() && isAdded()) {
                            setResultOk();
                        }
                    }
                });
            }
        }
    }

    public void onFacialDetectFailure() {
        // Optional send failure back
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases again in case the source was built after the last onPause.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the flag stops a face found while the dialog is open from passing the test.
        if (v.getId() == R.id.camera_test_skip_button) {
            isSearchingForFace = false;
            showSkipDialog();
        }
    }

    /**
     * Yes records a failure, No re-enables skip and resumes searching, and the neutral button
     * records a skipped result and advances; outside touches do not close the dialog.
     */
    private void showSkipDialog() {

        if (getActivity() == null) {
            return;
        }

        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(getSkipDialogMessage())
                .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTestResultFail();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (skipButton != null) {
                            skipButton.setEnabled(true);
                        }
                        isSearchingForFace = true;
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResultStateOnSkip(context, getTestResultType());
                        sendTestSkipEvent();
                        dialogInterface.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
