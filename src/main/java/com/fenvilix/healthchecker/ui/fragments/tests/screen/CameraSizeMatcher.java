package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks the camera's supported sizes against the screen and picks one; the list must hold at least
 * one size or selectBestSize throws.
 */
class CameraSizeMatcher {


    public enum CameraType {PREVIEW_CAMERA, PICTURE_CAMERA}

    private final CameraType cameraType;

    //Collection of the CameraDetails we want to sort.
    private final List<CameraDetails> details = new ArrayList<>();

    //Resolution threshold used when sorting preview sizes.
    private static final Long MIN_NUMBER_OF_PIXELS = (long) 1500000; // 1.5MP


    /*
        The allSizes should be the complete list of sizes supported by the camera. The camera type is
        either preview or picture, and decides how the sizes are ordered.
     */

    CameraSizeMatcher(List<Camera.Size> allSizes, CameraType cameraType, DisplayMetrics metrics){

        for (Camera.Size size : allSizes){

            details.add(new CameraDetails(size, metrics));
        }

        this.cameraType = cameraType;
    }


    /*
    Sorts the sizes for the camera type and returns the first one.
     */

    Camera.Size selectBestSize(){

        if(cameraType == CameraType.PREVIEW_CAMERA){


            //Preview: sizes within the aspect ratio threshold count as equal, then the
            //ResolutionComparator decides.
            Collections.sort(details, new CompositeComparator(new AspectThresholdComparator(),
                                                              new ResolutionComparator()
                                                              )
                             );
        }
        else{

            //Picture: closest aspect ratio first, then the highest resolution.

            Collections.sort(details, new CompositeComparator(new AspectRatioComparator(),
                                                              new ResolutionDescendingComparator()));

        }

        // Sort order decides the choice; an empty size list throws here.
        return details.get(0).getSize();

    }


    /*
        Applies the comparators in order; the first non-zero result decides.
     */
    private class CompositeComparator implements Comparator<CameraDetails>{

        private final List<Comparator<CameraDetails>> comparators;

        @SafeVarargs
        CompositeComparator(Comparator<CameraDetails>... comparators){
            this.comparators = Arrays.asList(comparators);
        }

        @Override
        public int compare(CameraDetails lhs, CameraDetails rhs) {

            for (Comparator<CameraDetails> comparator : comparators){
                int result = comparator.compare(lhs, rhs);
                // Comparators run in the order given, so the first one outranks the rest.
                if (result != 0){
                    return result;
                }
            }

            return 0;
        }
    }

    /*
    Compare the resolutions against the threshold (1.5 MP). If both are at or below it, the higher
    resolution comes first. Otherwise sizes above the threshold come first, smallest first.
     */
    private class ResolutionComparator implements Comparator<CameraDetails>{
        @Override
        public int compare(CameraDetails lhs, CameraDetails rhs) {

            Long lhsResolution = lhs.getResolution();
            Long rhsResolution = rhs.getResolution();

            // Example: 640x480 (307,200) and 1280x720 (921,600) are both at or under 1.5MP, so
            // 1280x720 comes first.
            if (lhsResolution <= MIN_NUMBER_OF_PIXELS && rhsResolution <= MIN_NUMBER_OF_PIXELS){
                return rhsResolution.compareTo(lhsResolution);
            }

            //At least one is above the threshold: a side at or below it is moved to the max value,
            //so the side above the threshold sorts first.

            lhsResolution = updateResolution(lhsResolution);
            rhsResolution = updateResolution(rhsResolution);
            // Example: 1920x1080 (2,073,600) beats 3264x2448 (7,990,272), and both beat 1280x720,
            // which is mapped to Long.MAX_VALUE.
            return lhsResolution.compareTo(rhsResolution);
        }

        private Long updateResolution(Long resolution) {
            return (resolution <= MIN_NUMBER_OF_PIXELS)? Long.MAX_VALUE : resolution;
        }
    }

    private class AspectThresholdComparator implements Comparator<CameraDetails>{
        @Override
        public int compare(CameraDetails lhs, CameraDetails rhs) {

            // Within 0.25 both sizes tie and the resolution comparator decides; if either is
            // outside, the smaller difference wins.
            if (lhs.getAspectRatioDifferenceFromScreen() <= .25f && rhs.getAspectRatioDifferenceFromScreen() <= .25f){
                return 0; // Both are within the threshold, so treat them as the same.
            }
            else{
                return lhs.getAspectRatioDifferenceFromScreen().compareTo(rhs.getAspectRatioDifferenceFromScreen());
            }

        }
    }


    private class ResolutionDescendingComparator implements Comparator<CameraDetails>{
        @Override
        public int compare(CameraDetails lhs, CameraDetails rhs) {
            Long lhsResolution = lhs.getResolution();
            Long rhsResolution = rhs.getResolution();

            return rhsResolution.compareTo(lhsResolution);
        }
    }

    private class AspectRatioComparator implements Comparator<CameraDetails>{
        @Override
        public int compare(CameraDetails lhs, CameraDetails rhs) {
            return lhs.getAspectRatioDifferenceFromScreen().compareTo(rhs.getAspectRatioDifferenceFromScreen());
        }
    }
}
