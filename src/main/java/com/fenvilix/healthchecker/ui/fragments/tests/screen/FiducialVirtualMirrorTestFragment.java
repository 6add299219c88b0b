/*
 * Runs the screen-damage test without a mirror, using the front camera with a hard-coded fiducial
 * width, code, diameter and twist and lean limits. A local broadcast receiver waits for the
 * white-screen service to report that it is ready, then calls takePhoto. takePhoto unregisters
 * that receiver, stops tracking, sets the brightness, hides the toolbar and starts the capture.
 * onPictureTaken tears down the preview and sensor listeners, uploads a scaled, mirrored and
 * cropped copy of the picture unless the device moved, and then stops WhiteService. The tag code
 * prefers the scratch pad entry over stored settings.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestImageUploadHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;

/**
 * Screen Test without a mirror. The photo is taken once the white screen is reported as ready.
 */
public class FiducialVirtualMirrorTestFragment extends DefaultScreenDamageTest{

    private int FIDUCIAL_WIDTH_IN_DP = 200;
    private int CORRECT_FIDUCIAL_CODE = 2132;


    /**
     * The action is matched case-insensitively; any other action received here is ignored.
     */
    private BroadcastReceiver whiteScreenShowingMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("WHITE_SERVICE_IS_READY")){
                //It is safe to take the photo because the screen is white.
                takePhoto();
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_fiducial_virtual_mirror_test;
    }

    @Override
    protected double getInnerDistanceRange() {

        return getDiameter() * 0.75;
    }

    @Override
    protected double getOuterDistanceRange() {

        return getDiameter() * 1.1;
    }

    @Override
    protected String getTargetDeviceTagCode() {

        // A tag code in the scratch pad under TAG_CODE_KEY wins, and the settings value is used
        // only when that key is absent; a key that is present but holds null yields null.
        return (getScratchPad().containsKey("TAG_CODE_KEY"))?
                (String) getScratchPad().get("TAG_CODE_KEY") :
                Hub.getSettings(context).getTagCode();
    }

    @Override
    protected void onQRCodeDetect(String qrCode){

    }

    /**
     * Computed on every call rather than cached: 90 dp times the density, truncated. At density
     * 2.0 that gives 180 px, an inner range of 135 and an outer range of 198.
     */
    @Override
    protected int getDiameter() {

        // The DisplayMetrics here is read from the resources, so its density is the device's.
        return (int) (getResources().getDisplayMetrics().density * 90);
    }

    @Override
    protected int getFiducialWidthDP() {
        return FIDUCIAL_WIDTH_IN_DP;
    }

    @Override
    protected int getCorrectFiducialcode() {
        return this.CORRECT_FIDUCIAL_CODE;
    }

    @Override
    protected void beforeStart(){}

    @Override
    protected int getCameraType(){

        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    protected float getLowerTwistLimit(){

        // Twist must lie between 0.8 and 1.2 and lean between 0.6 and 1.0; these limits are fixed
        // in code here rather than read from resources.
        return .8f;
    }

    @Override
    protected float getUpperTwistLimit() {
        return 1.2f;
    }

    @Override
    protected float getLowerLeanLimit(){

        return 0.6f;
    }

    @Override
    protected float getUpperLeanLimit() {
        return 1f;
    }

    @Override
    protected boolean isUsingMirror(){

        return false;
    }

    @Override
    protected boolean usingQRCodeForTagCodeAcquisition() {
        return true;
    }


    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TestStarted() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_TEST_STARTED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TargetLocated() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_TARGET_LOCATED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_SweetSpotDetected() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_SWEET_SPOT_DETECTED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_SweetSpotMaintained() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_SWEET_SPOT_MAINTAINED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_PhotoTaken() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_PHOTO_TAKEN;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TimeOutDialogDisplayed() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_TIMEOUT_DIALOG_DISPLAYED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TimeExtend() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_TIME_EXTEND;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_Skip() {
        return HealthAnalyticsEvent.VIRTUALMIRROR_SKIP;
    }

    /*
    Stops listening for the white screen and tracking, hides the toolbar and takes the picture.
     */
    @Override
    public void takePhoto(){

        // Unregistering first stops a later ready broadcast from calling takePhoto a second time
        // while the capture is under way.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(whiteScreenShowingMessage);

        stopTracking();
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestTrackingScreenBrightness());

        // The toolbar is looked up in the activity and hidden only when it is present, so a layout
        // without it does not throw.
        if(getActivity().findViewById(R.id.toolbar) != null){
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        // The fragment serves as both shutter and JPEG callback and no raw callback is requested,
        // so onPictureTaken receives the JPEG bytes.
        this.camera.takePicture(this, null, this);
    }

    /*
   Overriding the onPictureTaken because once the picture is taken, we can discontinue the white screen.
    */
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Clearing the preview callback and the accelerometer listener, and lowering holdSteady
        // and detectingFiducial, stops frame analysis and motion tracking now that the photo
        // exists.
        this.camera.setPreviewCallback(null);
        ScreenTestUxHelper.showSystemUI(getActivity());
        this.sensorManager.unregisterListener(this.sensorEventListener, this.accelerometer);
        this.holdSteady = false;
        this.detectingFiducial = false;
        // The image is processed only if the device stayed still; otherwise the picture is
        // dropped, but the white service is still stopped below.
        if (!this.userHasMovedDevice){
            showProgress();
            // The current brightness is saved so it can be restored once the image has been
            // stored.
            float finalScreenBrightness = ScreenTestUxHelper.getCurrentScreenBrightness(getActivity());
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);

            ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestTrackingScreenBrightness());
            // The helper gets the camera's picture size, the preview scale factor, the sensor
            // orientation and the device pixel and target center data. It mirrors and crops the
            // image without masking or Canny edge detection, then stores the result.
            new ScreenTestImageUploadHelper(context, getTargetDeviceTagCode())
                    .width(this.camera.getParameters().getPictureSize().width)
                    .height(this.camera.getParameters().getPictureSize().height)
                    .scaleFactor(this.previewFactor)
                    .cameraOrientation(cameraInfo.orientation)
                    .images(devicePixels, targetCenter)
                    .mirror(true)
                    .crop(true)
                    .mask(false)
                    .performCanny(false)
                    .scaleAndStoreImage(bytes);
            ScreenTestUxHelper.adjustScreenBrightness(getActivity(), finalScreenBrightness);
        }

        // Runs whether or not the image was processed, so the white service is stopped after every
        // picture that reaches this callback.
        Intent stopWhiteService = new Intent(context, WhiteService.class);
        context.stopService(stopWhiteService);
    }

    @Override
    public void onDestroyView() {

        // Unregisters before the view is torn down, so a late ready broadcast cannot call
        // takePhoto on a destroyed view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(whiteScreenShowingMessage);
        super.onDestroyView();
    }
}
