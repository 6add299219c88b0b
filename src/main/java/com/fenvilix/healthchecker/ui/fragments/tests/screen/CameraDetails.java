package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * This simply encapsulates some details about a Camera.Size object
 * that a sort algorithm can use.
 * We are interested in resolution and aspect ratio difference from
 * the screen resolution.
 */
public class CameraDetails {
    private Camera.Size size;
    private Float aspectRatioDifferenceFromScreen;
    private Long resolution;



    /**
     * Aspect ratios compare screen height/width against preview width/height, since camera sizes
     * are landscape while the screen is held upright. Example: 1080x1920 screen gives 1.778,
     * 1280x720 preview gives 1.778, difference 0.
     */
    public CameraDetails(Camera.Size size, DisplayMetrics metrics) {
        this.size = size;
        // The int product is computed before the cast to long.
        this.resolution = (long) (size.width * size.height);

        float screenAspectRatio = (float)metrics.heightPixels / metrics.widthPixels;
        float previewAspectRatio = (float) size.width / size.height;
        this.aspectRatioDifferenceFromScreen = screenAspectRatio - previewAspectRatio;
        this.aspectRatioDifferenceFromScreen = Math.abs(this.aspectRatioDifferenceFromScreen);
    }

    @Override
    public String toString() {
        // Resolution/1000 gives thousands of pixels, not megapixels: 1,500,000 prints as 1500.
        return "[Resolution=" + this.resolution/1000 + "MP, Aspect=" + this.aspectRatioDifferenceFromScreen + "]";
    }

    public Camera.Size getSize() {
        return this.size;
    }

    public Long getResolution(){
        return resolution;
    }

    public Float getAspectRatioDifferenceFromScreen(){
        return aspectRatioDifferenceFromScreen;
    }
}
