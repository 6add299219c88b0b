/*
 * Callbacks for fiducial detection: the device location was found, a target was found, or no
 * fiducial was found.
 */
package com.fenvilix.healthchecker.session.callbacks;

import georegression.struct.point.Point2D_F32;

public interface FiducialInterface {

    public void fiducialHasDeviceLocation(Point2D_F32[] img, Point2D_F32 displaySpaceDevice);

    public void fiducialHasTarget(Point2D_F32[] img, Point2D_F32 target);

    public void fiducialNotFound();

}
