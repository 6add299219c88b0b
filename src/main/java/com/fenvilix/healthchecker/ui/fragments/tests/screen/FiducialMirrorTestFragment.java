/*
 * Configures the shared screen-damage test for a real mirror, where the front camera films the
 * phone's own reflection. Each override hands the base test one value it reads: the layout, an
 * analytics event for each stage, the expected fiducial code, the target circle diameter, the
 * distance ranges and the twist and lean limits. The diameter is worked out once from a dp
 * resource and the display density, then reused by both distance ranges. The limits come from
 * dimension resources. The tag code always comes from stored settings, because QR acquisition is
 * switched off.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

/**
 * In this Screen Test, the phone user holds the phone in front of a mirror (the camera facing to
 * the user). The screen is aligned to the camera so the user can see in the mirror whether the
 * camera is lined up or not.
 */
public class FiducialMirrorTestFragment extends DefaultScreenDamageTest {

    /**
     * Returned unchanged by getCorrectFiducialcode for the base test to use.
     */
    private int CORRECT_FIDUCIAL_CODE = 643;

    /**
     * -1 marks the diameter as not yet computed; getDiameter fills it on the first call and
     * returns the cached pixel value after that.
     */
    private int mirrorTestDiameter = -1;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_fiducial_mirror_test;
    }

    @Override
    protected double getInnerDistanceRange() {

        // Both ranges scale with the pixel diameter, so a 300 px diameter gives an inner range of
        // 225.
        return getDiameter() * 0.75;
    }

    @Override
    protected double getOuterDistanceRange() {

        // With the same 300 px diameter this gives 330, so the band between the two ranges runs
        // from 225 to 330.
        return getDiameter() * 1.1;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TestStarted() {
        return HealthAnalyticsEvent.MIRROR_TEST_STARTED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TargetLocated() {
        return HealthAnalyticsEvent.MIRROR_TARGET_LOCATED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_SweetSpotDetected() {
        return HealthAnalyticsEvent.MIRROR_SWEET_SPOT_DETECTED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_SweetSpotMaintained() {
        return HealthAnalyticsEvent.MIRROR_SWEET_SPOT_MAINTAINED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_PhotoTaken() {
        return HealthAnalyticsEvent.MIRROR_PHOTO_TAKEN;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TimeOutDialogDisplayed() {
        return HealthAnalyticsEvent.MIRROR_TIMEOUT_DIALOG_DISPLAYED;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_TimeExtend() {
        return HealthAnalyticsEvent.MIRROR_TIME_EXTEND;
    }

    @Override
    protected HealthAnalyticsEvent getScreenTestEvent_Skip() {
        return HealthAnalyticsEvent.MIRROR_SKIP;
    }

    @Override
    protected int getFiducialWidthDP() {
        return getContext().getResources().getInteger(R.integer.fiducialImageSize);
    }

    @Override
    protected void onQRCodeDetect(String qrCode) {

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
    protected int getDiameter() {
        if (mirrorTestDiameter == -1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // From API 17 the real metrics are read, which cover the whole display including
            // system bars; older versions fall back to getMetrics. Only the density is used below.
            if (Build.VERSION.SDK_INT >= 17) {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            }else {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }

            float mirrorDiaInDp = getContext().getResources().getInteger(R.integer.mirrorTestDiameter);
            float scale = displayMetrics.density;
            // Converts dp to pixels and truncates: a resource value of 100 dp at density 2.75
            // gives 275 px.
            mirrorTestDiameter = (int) (mirrorDiaInDp * scale);
        }
        return mirrorTestDiameter;
    }

    @Override
    protected float getLowerTwistLimit() {
        TypedValue value = new TypedValue();
        // Passing true resolves resource references, and getFloat reads the stored value as a
        // unitless float; the same pattern is used for all four limits.
        this.getResources().getValue(R.dimen.mirrorTestLowerTwistLimit, value, true);
        return value.getFloat();
    }

    @Override
    protected float getUpperTwistLimit() {
        TypedValue value = new TypedValue();
        this.getResources().getValue(R.dimen.mirrorTestUpperTwistLimit, value, true);
        return value.getFloat();
    }

    @Override
    protected float getLowerLeanLimit() {
        TypedValue value = new TypedValue();
        this.getResources().getValue(R.dimen.mirrorTestLowerLeanLimit, value, true);
        return value.getFloat();
    }

    @Override
    protected float getUpperLeanLimit() {
        TypedValue value = new TypedValue();
        this.getResources().getValue(R.dimen.mirrorTestUpperLeanLimit, value, true);
        return value.getFloat();
    }

    @Override
    protected boolean isUsingMirror(){

        return true;
    }

    @Override
    protected String getTargetDeviceTagCode() {

        // Settings are the only tag source here, which matches the false returned by
        // usingQRCodeForTagCodeAcquisition.
        return Hub.getSettings(context).getTagCode();
    }

    @Override
    protected boolean usingQRCodeForTagCodeAcquisition() {
        return false;
    }

    @Override
    public void takePhoto(){

        super.takePhoto();

    }
}
