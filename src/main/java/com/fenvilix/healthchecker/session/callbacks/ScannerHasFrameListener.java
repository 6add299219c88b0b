/*
 * Callback with no arguments, signalled when the scanner has a frame.
 */
package com.fenvilix.healthchecker.session.callbacks;

public interface ScannerHasFrameListener {

    public void onScannerHasFrame();

}
