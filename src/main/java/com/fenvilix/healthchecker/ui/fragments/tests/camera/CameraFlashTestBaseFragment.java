/*
 * Runs a flash-counting test. Once the camera permission is held, it opens the camera the subclass
 * picks, draws a random count from 1 to 4, and blinks the torch that many times from a runnable
 * posted on a Handler, while the answer, retry and skip buttons are hidden. The user then taps one
 * of four answer buttons: a match posts PASSED to TestResultBus and a miss posts FAILED. A camera
 * that has no torch mode, or that failed to open, posts INDETERMINATE after a dialog. Selection,
 * resume, pause and destroy open and release the camera, and beginTest, the runnable and onClick
 * share desiredAnswer, stepCount and flashOnCount.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import java.io.IOException;
import java.util.Random;

/**
 * The fragment is its own SurfaceHolder callback and click listener, so one onClick method handles
 * every button by view id.
 */
public abstract class CameraFlashTestBaseFragment extends TestBaseFragment
                                                  implements SurfaceHolder.Callback,
                                                             View.OnClickListener {
    private SurfaceView surfacePreview;
    private SurfaceHolder surfaceHolder;
    private AppCompatButton skipButton, retryTest;
    private TextView testInstructions;
    private AppCompatButton buttonAnswer1;
    private AppCompatButton buttonAnswer2;
    private AppCompatButton buttonAnswer3;
    private AppCompatButton buttonAnswer4;
    private ImageView imageViewFlash;
    /**
     * The open camera, or null when it was never opened, failed to open, or was released by
     * stopCamera; every camera call checks it first.
     */
    private Camera cam;
    /**
     * A new handler is made on each beginTest; stopTimer removes the runnable from the one made
     * last.
     */
    private Handler handler;
    /**
     * The number of flashes to show, which is also the index of the correct answer button, 1 to 4;
     * beginTest sets it.
     */
    private int desiredAnswer;
    // Flash counters of the runnable below, reset by beginTest so a run cut short by onPause or
    // unselection does not carry its counts into the next one.
    private int stepCount = 0;
    private int flashOnCount = 0;
    private AppCompatImageView statusImage;
    private TextView statusText;
    private Snackbar snackbar;
    /**
     * Set when a denial comes back with no rationale. It makes
     * startTestOnceCameraPermissionAllowed build the always-denied snackbar instead of the request
     * snackbar.
     */
    private boolean noCameraPermissionsDontAskAgain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_flash_test_pick_answer, container, false);
        skipButton = (AppCompatButton) rootView.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);
        testInstructions = (TextView) rootView.findViewById(R.id.test_instructions);
        surfacePreview = (SurfaceView) rootView.findViewById(R.id.flashTestSurfaceView);
        surfaceHolder = surfacePreview.getHolder();
        surfaceHolder.addCallback(this);
        retryTest = (AppCompatButton) rootView.findViewById(R.id.button_flashes_retry_test);
        if (retryTest != null) {
            retryTest.setOnClickListener(this);
        }
        buttonAnswer1 = (AppCompatButton) rootView.findViewById(R.id.buttonAnswer1);
        buttonAnswer2 = (AppCompatButton) rootView.findViewById(R.id.buttonAnswer2);
        buttonAnswer3 = (AppCompatButton) rootView.findViewById(R.id.buttonAnswer3);
        buttonAnswer4 = (AppCompatButton) rootView.findViewById(R.id.buttonAnswer4);
        buttonAnswer1.setOnClickListener(this);
        buttonAnswer2.setOnClickListener(this);
        buttonAnswer3.setOnClickListener(this);
        buttonAnswer4.setOnClickListener(this);
        imageViewFlash = (ImageView) rootView.findViewById(R.id.imageViewFlash);
        statusImage = (AppCompatImageView) rootView.findViewById(R.id.statusImage);
        statusText = (TextView) rootView.findViewById(R.id.statusTextView);
        return rootView;
    }

    /**
     * Disabled after any answer so that only the first tap counts towards a result; beginTest
     * enables them again.
     */
    private void setAnswerButtonsEnabled(boolean enabled) {
        buttonAnswer1.setEnabled(enabled);
        buttonAnswer2.setEnabled(enabled);
        buttonAnswer3.setEnabled(enabled);
        buttonAnswer4.setEnabled(enabled);
    }

    private void validateTest(boolean validAnswer) {
        if (validAnswer) {
            setTestResultPass();
        } else {
            setTestResultFail();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera was opened before the surface existed, the preview is attached here;
        // startCamera attaches it when the surface came first.
        this.surfaceHolder = holder;
        try {
            if (cam!=null)
                cam.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cam!=null){
            cam.stopPreview();
        }
        // Once this is cleared, a later startCamera passes a null holder as the preview display
        // until surfaceCreated runs again.
        surfaceHolder = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // These are separate if checks, and each view id matches at most one. For example, with
        // desiredAnswer 3, a tap on buttonAnswer3 colours it as selected, validates 3 == 3 as a
        // pass, and locks all four buttons.
        if (id == R.id.button_test_skip_button) {
            showSkipDialog();
        }

        if (id == R.id.buttonAnswer1) {
            this.buttonAnswer1.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
            this.buttonAnswer1.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
            this.validateTest(desiredAnswer == 1);
            setAnswerButtonsEnabled(false);
        }
        if (id == R.id.buttonAnswer2) {
            this.buttonAnswer2.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
            this.buttonAnswer2.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
            this.validateTest(desiredAnswer == 2);
            setAnswerButtonsEnabled(false);
        }
        if (id == R.id.buttonAnswer3) {
            this.buttonAnswer3.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
            this.buttonAnswer3.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
            this.validateTest(desiredAnswer == 3);
            setAnswerButtonsEnabled(false);
        }
        if (id == R.id.buttonAnswer4) {
            this.buttonAnswer4.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
            this.buttonAnswer4.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
            this.validateTest(desiredAnswer == 4);
            setAnswerButtonsEnabled(false);
        }

        // Retry reruns beginTest with a new random count on whatever camera is open; with none
        // open it goes to the no-flash dialog.
        if (id == R.id.button_flashes_retry_test){
            beginTest();
        }

    }

    private void showSkipDialog() {

        // The dialog builder needs the activity, so the dialog is not shown once the fragment is
        // detached.
        if (getActivity() == null){
            return;
        }
            // The button roles are arranged this way: the positive "No" fails the test, the
            // negative "Yes" returns to the test with skip enabled, and the neutral button records
            // a skip and moves to the next page.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle)
                    .setTitle(context.getString(R.string.health_checker__incomplete_review))
                    .setMessage(context.getString(R.string.health_checker__did_you_see_flashes))
                    .setPositiveButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           setTestResultFail();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(skipButton != null) {
                                skipButton.setEnabled(true);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResultStateOnSkip(context, getTestResultType());
                            sendTestSkipEvent();
                            dialog.dismiss();
                            getPlayer().nav().goNext();
                        }
                    })
                    .create();

            // Taps outside the dialog do not close it, so the user must pick one of the three
            // choices.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    /**
     * Hides everything that could end or restart the test while the flashes run, and shows it
     * again when the runnable ends; INVISIBLE keeps the layout from shifting.
     */
    private void updateButtons(boolean hide){

        if (hide){
            buttonAnswer1.setVisibility(View.INVISIBLE);
            buttonAnswer2.setVisibility(View.INVISIBLE);
            buttonAnswer3.setVisibility(View.INVISIBLE);
            buttonAnswer4.setVisibility(View.INVISIBLE);
            retryTest.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
        } else {
            buttonAnswer1.setVisibility(View.VISIBLE);
            buttonAnswer2.setVisibility(View.VISIBLE);
            buttonAnswer3.setVisibility(View.VISIBLE);
            buttonAnswer4.setVisibility(View.VISIBLE);
            retryTest.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Pass and fail both show the status view, post the result and move on after a delay, so the
     * tick or cross stays visible for a moment.
     */
    private void setTestResultFail(){
        setStatusView(false);
        TestResult result = new TestResult(getTestResultType());
        result.setState("FAILED");
        TestResultBus.onTestResult(result);
        sendTestCompleteEvent();
        goNextWithDelay();
    }

    /**
     * Used when no torch can be driven. It moves on at once without the status view, because there
     * is no answer to grade.
     */
    private void setTestResultIndeterminate() {
        if (testInstructions != null) {
            testInstructions.setText(getTestTitle());
        }
        retryTest.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        setAnswerButtonsEnabled(false);
        TestResult result = new TestResult(getTestResultType());
        result.setState("INDETERMINATE");
        TestResultBus.onTestResult(result);
        sendTestCompleteEvent();
        getPlayer().nav().goNext();
    }

    private void setTestResultPass(){
        sendTestCompleteEvent();
        setStatusView(true);
        TestResult result = new TestResult(getTestResultType());
        result.setState("PASSED");
        TestResultBus.onTestResult(result);
        goNextWithDelay();
    }

    /**
     * Retry and skip become GONE and the answers are locked; beginTest clears the status image and
     * text for the next run.
     */
    private void setStatusView(boolean passed){
        if (testInstructions != null){
            testInstructions.setText(getTestTitle());
        }
        retryTest.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        setAnswerButtonsEnabled(false);
        if (passed) {
            statusImage.setImageResource(R.drawable.ic_tick_green);
            statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
            statusText.setText(context.getString(R.string.health_checker__nice_work));
        } else {
            statusImage.setImageResource(R.drawable.ic_x_red);
            statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
            statusText.setText(context.getString(R.string.health_checker__incorrect));
        }
    }

    @Override
    public void selected() {
        super.selected();
        // Calls onResume directly so that selecting the page starts the test as a resume would;
        // the isSelected check in onResume keeps unselected pages from opening the camera.
        onResume();
        sendTestStartedEvent();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!isSelected()){
            return;
        }

        // Marks the test as run before the permission check, so the mark is set even when the
        // permission is still missing.
        runTest();
        startTestOnceCameraPermissionAllowed();
    }

    private void runTest() {
        // The subclass hook uses the context, so it runs only while the fragment is attached.
        if (!isAdded()){
            return;
        }
        markTestAsRun();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // The permission snackbar has indefinite length, so without this it would stay shown after
        // the page is left.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending flashes are cancelled before the camera is released, so the runnable cannot act
        // on a released camera; the next onResume reopens it.
        stopTimer();
        stopCamera();
    }

    private int getRandomFlashNumber() {
        Random r = new Random();
        int Low = 1;
        int High = 4;
        // nextInt(4) gives 0 to 3, and adding 1 gives 1 to 4, one value per answer button.
        return r.nextInt(High - Low + 1) + Low;
    }

    /**
     * Camera.open throws if the camera is in use or unavailable; the camera is then left null, so
     * beginTest falls into the no-flash dialog.
     */
    private void startCamera(){
        try {
            cam = Camera.open(getCameraFacing());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        try {
            cam.setPreviewDisplay(surfaceHolder);
            cam.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopCamera() {
        if (cam != null) {
            // The torch is switched off before release so it does not stay lit. cam is set to null
            // so the runnable and the flash helpers see no camera.
            if (cameraSupportsFlash())
                turnFlashOff();

            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    private boolean cameraSupportsFlash() {
        if(cam != null) {
            Camera.Parameters parameters = cam.getParameters();
            // Only torch mode counts, because the runnable toggles FLASH_MODE_TORCH. A null list
            // of flash modes gives false, as does a camera that is not open.
            if (parameters.getSupportedFlashModes() != null) {
                return parameters.getSupportedFlashModes().contains(
                        Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
        return false;
    }

    private void stopTimer(){
        if (handler!=null) {
            handler.removeCallbacks(flashRunnable);
        }
    }

    /**
     * Resets the status area and the counters, draws a new count, then either schedules the first
     * flash after 2000 ms or shows the no-flash dialog. startCamera must run first, because the
     * torch check reads the open camera.
     */
    private void beginTest(){
        statusImage.setImageResource(R.drawable.ic_tick_placeholder);
        statusText.setText("");
        setAnswerButtonsEnabled(true);
        desiredAnswer = getRandomFlashNumber();
        stepCount = 0;
        flashOnCount = 0;
        if (cameraSupportsFlash()) {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__how_many_flashes));
            imageViewFlash.setVisibility(View.VISIBLE);
            updateButtons(true);
            // The runnable reposts itself on this field, so the field must hold the current
            // handler before the first post.
            handler = new Handler();
            handler.postDelayed(flashRunnable, 2000);
        } else {
            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.common__error))
                    .setMessage(context.getString(R.string.health_checker__no_flash_detected))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTestResultIndeterminate();
                        }
                    }).show();
        }
    }

    // Toggles the torch every 300 ms until it has been switched on desiredAnswer times.
    Runnable flashRunnable = new Runnable() {
        // Each run decides at its end whether to post itself again; a false value keeps the loop
        // going.
        private boolean finished;

        @Override
        public void run() {
            if (isSelected() && cam!=null) {
                // The loop reaches this point on the run after the last switch-on, so the final
                // flash also stays lit for 300 ms before it is switched off and the buttons
                // return.
                if (flashOnCount >= desiredAnswer) {
                    turnFlashOff();
                    stepCount = 0;
                    flashOnCount = 0;
                    finished = true;
                    imageViewFlash.setVisibility(View.INVISIBLE);
                    updateButtons(false);

                } else {
                    finished = false;
                    // Even steps switch the torch on and count the flash; odd steps switch it off.
                    // With desiredAnswer 2: step 0 turns it on (count 1), step 1 off, step 2 on
                    // (count 2), and the next run sees 2 >= 2 and finishes.
                    if (stepCount % 2 == 0) {
                        flashOnCount++;
                        turnFlashOn();

                    } else {
                        turnFlashOff();
                    }

                    stepCount++;
                }
            } else {
                // The page was left or the camera was released, so any camera is stopped and no
                // further run is posted.
                if (cam != null) {
                    stopCamera();
                    finished = true;
                }

                finished = true;
            }

            if (!finished) {
                handler.postDelayed(this, 300);
            }
        }
    };

    private void turnFlashOn() {
        if (cam != null) {
            // The parameters are read, changed and written back, because the flash mode only takes
            // effect through setParameters.
            Camera.Parameters camParams = cam.getParameters();
            camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(camParams);
        }
    }

    private void turnFlashOff() {
        if (cam != null) {
            Camera.Parameters camParams = cam.getParameters();
            camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(camParams);
        }
    }

    /**
     * Starts the test only for permissions the user did not permanently deny and has now granted,
     * here if the page is resumed and otherwise in the following onResume;
     * a denial with no rationale shown marks the permission as never-ask-again so the next resume
     * shows the settings snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            // rationale is false both after a grant and after a denial with never-ask-again, so
            // the grant check below tells the two apart.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
            if (!rationale) {
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    // The permission dialog pauses the page; its onResume starts the test then.
                    if (isResumed()) {
                        startCamera();
                        beginTest();
                    }
                } else {
                    noCameraPermissionsDontAskAgain = true;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Takes one of three paths. If the permission is held, the test starts at once. After a
     * permanent denial, it builds the always-denied snackbar, which closes when its body is
     * tapped. Otherwise it shows an indefinite snackbar whose OK action asks for the permission.
     */
    private void startTestOnceCameraPermissionAllowed() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startCamera();
            beginTest();
        }  else {
            if (noCameraPermissionsDontAskAgain) {
                snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
                snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
            } else {
                snackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content),
                        context.getString(R.string.common__permission_camera), Snackbar.LENGTH_INDEFINITE);
                TextView snackTextView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                if (snackTextView != null) {
                    // Lets the long permission text wrap beyond the snackbar's default line limit.
                    snackTextView.setMaxLines(5);
                }
                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                snackbar.setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The permission is checked again at tap time, because it may have been
                        // granted while the snackbar was showing.
                        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                        } else {
                            startCamera();
                            beginTest();
                        }
                    }
                }).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera if it is still open; stopCamera returns at once when onPause has
        // already released it.
        stopCamera();
    }

    /**
     * Hooks each subclass supplies: the title text, the analytics events, the result type posted
     * to TestResultBus, the record that the test ran, and the camera facing passed to Camera.open.
     */
    abstract String getTestTitle();

    abstract void sendTestCompleteEvent();

    abstract void sendTestSkipEvent();

    abstract TestResultType getTestResultType();

    abstract void sendTestStartedEvent();

    abstract void markTestAsRun();

    abstract int getCameraFacing();

}
