/*
 * Finds a square binary fiducial in camera preview frames on a background thread, then projects a
 * device outline and the target square into image pixels for a listener. For each camera frame,
 * convertPreview converts the NV21 data into inputImage under imageLock and interrupts the worker.
 * run swaps inputImage with spareImage and detects on the swapped-out copy. It draws a binary
 * preview into processBitmap and swaps that with displayBitmap under frameLock, and onDraw scales
 * displayBitmap to fit the view. Callers must set the downsample factor and display metrics before
 * init, which starts the thread; stopProcessing ends it.
 */
package com.fenvilix.healthchecker.fiducial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import boofcv.abst.fiducial.FiducialDetector;
import boofcv.abst.fiducial.SquareBase_to_FiducialDetector;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.alg.misc.GImageMiscOps;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.android.gui.VideoProcessing;
import boofcv.core.encoding.ConvertNV21;
import boofcv.core.image.ConvertImage;
import boofcv.factory.fiducial.ConfigFiducialBinary;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageDataType;
import boofcv.struct.image.ImageType;
import boofcv.struct.image.Planar;

import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;

import georegression.metric.UtilAngle;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.transform.se.SePointOps_F64;

import java.util.Arrays;

public class FiducialProcessor<T extends ImageBase>
        extends Thread implements VideoProcessing {

    private final Object detectorLock = new Object();
    /**
     * Public so other code can force the lens model to be re-applied on the next processed frame;
     * it is cleared only once a lens model exists.
     */
    public volatile boolean lensNeedsUpdate = true;
    private FiducialInterface fiducialListener;
    /**
     * Double buffer: processColor draws into processBitmap while onDraw reads displayBitmap, and
     * processGray swaps them under frameLock.
     */
    private Bitmap displayBitmap, processBitmap; //bitmap for displaying/processing
    private byte[] bitmapStorage;
    private ImageType<Planar<GrayU8>> imageType;
    private CameraPinholeRadial lensModel;
    private Se3_F64 fiducialPose = new Se3_F64();
    /**
     * Multipliers applied to half the detected target width in findDevice, computed once in init
     * from the display metrics.
     */
    private double widthFactor, topFactor, bottomFactor;
    /**
     * Integer divisor of the preview size; it must be non-zero before init, or the division throws
     * ArithmeticException.
     */
    private int downsampleFactor;
    private boolean frontFacing;
    private int displayRotation;
    /**
     * Projected diagonal of the device outline from the last accepted frame; 0 means there is no
     * reference yet.
     */
    private float lastPixelSize;
    private int targetSize = 0;
    private int targetId = 0;
    // Images for processing and sharing with the visualization thread
    private Planar<GrayU8> inputImage, spareImage;
    private GrayU8 grayInput;
    // Detects the square binary fiducials inside the image
    private FiducialDetector<GrayU8> detector;
    private DisplayMetrics displayMetrics; //App view display metrics
    private Camera.Parameters cameraParams;
    /**
     * Set while findDevice runs; processColor returns early while it is true.
     */
    private boolean findingDevice = false;

    // how much the image has been scaled to fit the display
    protected double scale;
    /**
     * Letterbox translation computed in onDraw which, together with scale, maps image pixels to
     * view pixels.
     */
    protected double offsetX, offsetY;
    protected int imageWidth;
    protected int imageHeight;
    protected View view;

    /**
     * Assigned by run(); while it is null, convertPreview and stopProcessing do nothing.
     */
    Thread processingThread;   // used to wake the thread when it is time to process a new image
    volatile boolean stopRequested = false; // set to true when it is time to stop processing
    volatile boolean threadAlive = false; // set to false once the thread has exited

    // sync object between GUI thread and processing thread
    protected final Object frameLock = new Object();
    // sync object between image convert and processing thread for 'inputImage'
    // Image convert can be done concurrently while was processing is running
    protected final Object imageLock = new Object();

    /**
     * Constructor. Sets the target size and the fiducial id to look for
     */
    public FiducialProcessor(int mmSquare, int id) {
        targetSize = mmSquare;
        targetId = id;
        imageType = ImageType.pl(3, GrayU8.class);
    }

    public void setDownsampleFactor(int factor) {
        this.downsampleFactor = factor;
    }

    public void setFiducialListener(FiducialInterface listener) {
        fiducialListener = listener;
    }

    public void setDisplayMetrics(DisplayMetrics dm) {
        displayMetrics = dm;
    }

    /**
     * Drops references only: it neither stops the thread nor frees the images, and processColor
     * recreates the detector if it runs again.
     */
    public void teardown() {
        Log.d("FiducialProcessor", "teardown()");
        detector = null;
        cameraParams = null;
        displayMetrics = null;
        fiducialListener = null;
    }

    @Override
    public void init(View view, Camera camera, Camera.CameraInfo info, int displayRotation) {
        // render into a buffered image
        synchronized (frameLock) {
            this.view = view;
            this.frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            this.displayRotation = displayRotation;
            // cameraParams must be set before declareImages, which builds the lens model only when
            // the parameters are non-null.
            cameraParams = camera.getParameters();
            Camera.Size previewSize = cameraParams.getPreviewSize();

            // For example, a 640x480 preview with factor 2 gives 320x240 processing images.
            imageWidth = previewSize.width / downsampleFactor;
            imageHeight = previewSize.height / downsampleFactor;

            declareImages(imageWidth, imageHeight);
        }

        // factors of the device outline relative to the half size of the target
        double dH = 72 * displayMetrics.density;
        // screen width relative to the on-screen target size
        double wFact = (displayMetrics.widthPixels / 2.0) / ((targetSize * displayMetrics.density) / 2.0) * 1.5;

        // half the on-screen target size in pixels
        double d = (targetSize * displayMetrics.density / 2.0);
        // Example: density 2 and targetSize 50 give d = 50, dH = 144, tD = 194 and tF = 3.88, so
        // topFactor = 9.7; with widthPixels 1080, wFact = 540 / 50 * 1.5 = 16.2.
        double tD = (dH + d);
        double tF = tD / d;
        topFactor = 2.5 * tF;

        // Continuing the example with heightPixels 1920: (1920 - 194) / 50 * 1.25 = 43.15.
        bottomFactor = ((displayMetrics.heightPixels - tD) / d) * 1.25;

        widthFactor = wFact;

        // threadAlive is raised before start() so the wait loop in stopProcessing sees a running
        // thread; a Thread can be started only once, so a second init throws
        // IllegalThreadStateException.
        threadAlive = true;
        this.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        synchronized (frameLock) {
            if (inputImage == null) {
                return;
            }
            // scale the image to fit the display
            int w = view.getWidth();
            int h = view.getHeight();

            double scaleX = w / (double) imageWidth;
            double scaleY = h / (double) imageHeight;
            // Fits the image inside the view while keeping its aspect ratio: a 1080x1920 view and
            // a 320x240 image give scaleX 3.375 and scaleY 8, so scale is 3.375, tranX is 0 and
            // tranY is (1920 - 810) / 2 = 555.
            scale = Math.min(scaleX, scaleY);

            double tranX = (w - scale * imageWidth) / 2.0;
            double tranY = (h - scale * imageHeight) / 2.0;

            offsetX = tranX;
            offsetY = tranY;

            canvas.translate((float) tranX, (float) tranY);
            canvas.scale((float) scale, (float) scale);

            // render takes frameLock again; Java monitors are reentrant, so the nested lock does
            // not block.
            render(canvas);
        }
    }

    @Override
    public void convertPreview(byte[] data, Camera camera) {

        // Frames that arrive before run() has set processingThread are dropped.
        if (processingThread == null) {
            return;
        }

        // Holding imageLock keeps run from swapping inputImage mid-conversion; imageType is always
        // a 3-band U8 planar image, so the NV21 branch always runs.
        synchronized (imageLock) {
            if (imageType.getDataType() == ImageDataType.U8) {
                ConvertNV21.nv21ToMsRgb_U8(data, inputImage.width, inputImage.height, inputImage);
            }

            // correct the orientation for the display rotation and camera facing
            if (displayRotation == 180) {
                // At rotation 180, the back camera gets both flips, which is a 180-degree turn,
                // while the front camera gets only a vertical flip; at other rotations, the front
                // camera is mirrored horizontally.
                if (frontFacing) {
                    //flip up and down
                    GImageMiscOps.flipVertical(inputImage);
                } else {
                    //flip up and down
                    GImageMiscOps.flipVertical(inputImage);
                    //and flip left and right
                    GImageMiscOps.flipHorizontal(inputImage);
                }
            } else if (frontFacing) {
                //flip left and right
                GImageMiscOps.flipHorizontal(inputImage);
            }
        }
        // signal that it is time to process the next image now
        processingThread.interrupt();
    }

    @Override
    public void stopProcessing() {
        if (processingThread == null) {
            return;
        }

        // Busy-waits on the caller's thread, re-interrupting every 10 ms until run has exited and
        // cleared threadAlive, because a single interrupt can land while the worker is processing
        // rather than waiting.
        stopRequested = true;
        while (threadAlive) {
            processingThread.interrupt();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.e("FiducialProcessor", e.toString());
            }
        }
    }

    /**
     * Called lazily while processing. Creates the fiducial detector used to look for Fiducial in the image.
     */
    private FiducialDetector<GrayU8> createDetector() {
        Log.d("FiducialProcessor", "createDetector()");
        // Uses a fixed binarization threshold of 100 rather than an adaptive one, so changes in
        // lighting are not adapted to.
        ConfigFiducialBinary config = new ConfigFiducialBinary(200);

        synchronized (detectorLock) {
            return FactoryFiducial.squareBinary(config, ConfigThreshold.fixed(100), GrayU8.class);
        }
    }

    /**
     * Detect Fiducial inside the input image
     */
    protected void processColor(Planar<GrayU8> color, Bitmap output, byte[] storage) {

        Log.d("FiducialProcessor", "process(color, output, storage)");
        try {
            // Skips the frame while a previous findDevice call has not finished.
            if (findingDevice) {
                Log.d("FiducialProcessor", "findingDevice, return");
                return;
            }
            // lazily create the detector
            if (detector == null) {
                detector = createDetector();
            }

            // if the lens model needs an update, update the intrinsic parameters
            if (lensNeedsUpdate && lensModel != null) {
                // Applied only once a lens model exists; grayInput is created at 1x1 here and
                // reshaped to the frame size below.
                lensNeedsUpdate = false;
                Log.d("FiducialProcessor", " changed, setLensDistortion");
                detector.setLensDistortion(LensDistortionOps.transformPoint(lensModel));

                // cache this to avoid need to recreate each time
                if (grayInput == null || grayInput.getImageType() != detector.getInputType()) {
                    grayInput = detector.getInputType().createImage(1, 1);
                }
            }
            // convert input into a gray scale image of the appropriate type
            ImageType<GrayU8> grayType = detector.getInputType();
            if (grayType.getFamily() == ImageType.Family.GRAY) {
                Log.d("FiducialProcessor", "ImageType family = GRAY");
                grayInput.reshape(color.width, color.height);

                // Averages the three colour bands into the single gray band the detector reads.
                ConvertImage.average(color, grayInput);
            }

            detector.detect(grayInput);
            int totalFound = detector.totalFound();
            // When no fiducial is found, fiducialNotFound is reported; when fiducials are present
            // but none carries targetId, nothing is reported.
            if (totalFound == 0) {
                fiducialListener.fiducialNotFound();
                return;
            }
            // convert from generic back to a specific interface for visualization
            if (detector instanceof SquareBase_to_FiducialDetector) {

                // check expected targetId
                double biggestWidth = 0;
                int targetIdx = 0;
                boolean found = false;
                // Among fiducials carrying targetId, picks the one with the largest pixel width;
                // for example, widths 40 and 65 with that id choose the second.
                for (int i = 0; i < totalFound; i++) {
                    if (detector.getId(i) == targetId) {
                        found = true;
                        if (detector.getWidth(i) > biggestWidth) {
                            biggestWidth = detector.getWidth(i);
                            targetIdx = i;
                        }
                    }
                }
                if (found) {
                    SquareBase_to_FiducialDetector<GrayU8, ?> alg = (SquareBase_to_FiducialDetector<GrayU8, ?>) detector;
                    // The thresholded binary image is drawn only when the target is found;
                    // otherwise the output bitmap keeps whatever it held before.
                    VisualizeImageData.binaryToBitmap(alg.getAlgorithm().getBinary(), false, output, storage);

                    // get pose of the target in the camera's point of view
                    detector.getFiducialToCamera(targetIdx, fiducialPose);
                    double pixSize = detector.getWidth(targetIdx);

                    findDevice(fiducialPose, lensModel, pixSize);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the frame is skipped, and the worker loop keeps running.
            Log.e("FiducialProcessor", "process " + e.toString());
        }
    }

    /**
     * Builds eight points in the fiducial plane, four outline corners and four target corners
     * scaled from half the detected pixel width. It moves each point into camera coordinates with
     * the pose, divides by depth, and maps it to pixels through the lens model.
     */
    private void findDevice(Se3_F64 fPose, CameraPinholeRadial lModel, double pixSize) {
        Log.d("FiducialProcessor", "findDevice");

        findingDevice = true;
        // half sizes of the device outline and the target
        double dynamicHalfSize = pixSize / 2;
        double wHalfSize = widthFactor * dynamicHalfSize;
        double tHalfSize = topFactor * dynamicHalfSize;
        double bHalfSize = bottomFactor * dynamicHalfSize;

        // device offsets top/bottom & width
        Point3D_F64 pD1 = new Point3D_F64(-wHalfSize, -bHalfSize, 0);
        Point3D_F64 pD2 = new Point3D_F64(-wHalfSize, tHalfSize, 0);
        Point3D_F64 pD3 = new Point3D_F64(wHalfSize, tHalfSize, 0);
        Point3D_F64 pD4 = new Point3D_F64(wHalfSize, -bHalfSize, 0);

        // expected target half width/height, same Z as target
        Point3D_F64 pT1 = new Point3D_F64(-dynamicHalfSize, -dynamicHalfSize, 0);
        Point3D_F64 pT2 = new Point3D_F64(dynamicHalfSize, -dynamicHalfSize, 0);
        Point3D_F64 pT3 = new Point3D_F64(dynamicHalfSize, dynamicHalfSize, 0);
        Point3D_F64 pT4 = new Point3D_F64(-dynamicHalfSize, dynamicHalfSize, 0);

        // Order matters: the first four points are the device outline and the last four the target
        // square, and they are split that way when reported.
        Point3D_F64[] target3D = {pD1, pD2, pD3, pD4, pT1, pT2, pT3, pT4};
        Point2D_F32[] target2D = new Point2D_F32[target3D.length];
        Point2D_F64 norm = new Point2D_F64();

        for (int i = 0; i < target3D.length; i++) {
            Point3D_F64 p = target3D[i];
            // Transforms in place, overwriting the fiducial-plane coordinates.
            SePointOps_F64.transform(fPose, p, p);
            PerspectiveOps.convertNormToPixel(lModel, p.x / p.z, p.y / p.z, norm);
            target2D[i] = new Point2D_F32((float) norm.x, (float) norm.y);
        }

        // target center
        Point3D_F64 cP = new Point3D_F64();
        // The fiducial origin is projected as the centre point passed with both reports.
        SePointOps_F64.transform(fPose, cP, cP);
        PerspectiveOps.convertNormToPixel(lModel, cP.x / cP.z, cP.y / cP.z, norm);
        Point2D_F32 c2DT = new Point2D_F32((float) norm.x, (float) norm.y);

        // report only if a previous size exists and there was no major jump
        if (lastPixelSize != 0) {
            // Uses the outline diagonal (corner 0 to corner 2) to reject jumps. With last 300 and
            // now 400, the ratio is 1.33, so it reports. With now 500, the ratio is 1.67, so
            // nothing is reported and the reference resets. Only growth is limited; any shrink
            // passes.
            if ((target2D[0].distance(target2D[2]) / lastPixelSize) < 1.5) {
                lastPixelSize = target2D[0].distance(target2D[2]);
                fiducialListener.fiducialHasDeviceLocation(Arrays.copyOfRange(target2D, 0, 4), c2DT);
                fiducialListener.fiducialHasTarget(Arrays.copyOfRange(target2D, 4, target2D.length), c2DT);
            } else {
                lastPixelSize = 0;
            }
        } else {
            // The first frame after a reset only records the reference and reports nothing.
            lastPixelSize = target2D[0].distance(target2D[2]);
        }
        findingDevice = false;
    }

    /**
     * Processes the image and swaps the display and processing bitmaps
     */
    protected void processGray(Planar<GrayU8> gray) {
        Log.d("FiducialProcessor", "process(gray)");

        processColor(gray, processBitmap, bitmapStorage);

        synchronized (frameLock) {
            // Swapped under frameLock so that onDraw never draws a bitmap while it is still being
            // written.
            Bitmap tmp = displayBitmap;
            displayBitmap = processBitmap;
            processBitmap = tmp;
        }
    }

    /**
     * Draw on the canvas
     */
    protected void render(Canvas canvas) {
        Log.d("FiducialProcessor", "render");
        synchronized (frameLock) {
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
    }

    @Override
    public void run() {
        // Captured here because this thread's monitor is used for waiting and interrupt() is used
        // for waking.
        processingThread = Thread.currentThread();
        while (!stopRequested) {
            // put the thread to sleep until it is time to process the next image
            // this reduces CPU usage and GUI delay
            // an "interrupt" is used to wake up the thread
            synchronized (processingThread) {
                try {
                    // convertPreview wakes this wait with an interrupt, which arrives as the
                    // ignored InterruptedException. That path skips the stop check inside the try,
                    // so the while condition ends the loop after one more frame.
                    processingThread.wait();
                    if (stopRequested) {
                        break;
                    }
                } catch (InterruptedException ignored) {
                }
            }

            // swap the image buffers
            synchronized (imageLock) {
                // After the swap, convertPreview fills the other buffer, so the next frame can be
                // converted while this one is processed outside imageLock.
                Planar<GrayU8> temp = inputImage;
                inputImage = spareImage;
                spareImage = temp;
            }

            // process the current image
            processGray(spareImage);

            // request a redraw
            view.postInvalidate();
        }
        // Lets the wait loop in stopProcessing end.
        threadAlive = false;
    }

    /**
     * Called inside init()
     * Declares all the image data structures.
     */
    protected void declareImages(int width, int height) {
        Log.d("FiducialProcessor", "declareImages()");
        // Two equal-sized images back the input/spare double buffer that run swaps.
        inputImage = imageType.createImage(width, height);
        spareImage = imageType.createImage(width, height);

        // For visualization
        processBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        displayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // declare storage for converting between Bitmap and ImageBase
        bitmapStorage = ConvertBitmap.declareStorage(processBitmap, bitmapStorage);
        // Without camera parameters, no lens model is built here.
        if (cameraParams == null) {
            return;
        }
        // configure approximate intrinsic parameters
        lensModel = new CameraPinholeRadial();

        double horizontalViewRadians = UtilAngle.degreeToRadian(cameraParams.getHorizontalViewAngle());
        double verticalViewRadians = UtilAngle.degreeToRadian(cameraParams.getVerticalViewAngle());
        lensModel.width = width;
        lensModel.height = height;
        lensModel.cx = lensModel.width / 2;
        lensModel.cy = lensModel.height / 2;
        // Pinhole focal length from the view angle: width 320 and a 60-degree horizontal angle
        // give cx 160 and fx = 160 / tan(30°) ≈ 277.1. cx uses integer division, so an odd width
        // of 321 also gives 160.
        lensModel.fx = lensModel.cx / Math.tan(horizontalViewRadians / 2);
        lensModel.fy = lensModel.cy / Math.tan(verticalViewRadians / 2);

    }


}
