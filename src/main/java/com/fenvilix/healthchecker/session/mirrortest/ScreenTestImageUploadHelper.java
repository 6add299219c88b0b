package com.fenvilix.healthchecker.session.mirrortest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.fenvilix.healthchecker.utils.FileUtils;

import boofcv.alg.feature.detect.edge.CannyEdge;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.factory.feature.detect.edge.FactoryEdgeDetectors;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayU8;
import georegression.struct.point.Point2D_F32;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares the mirror test picture for upload: scales it down, crops it to the device found by the
 * fiducial processor, turns it upright and stores it as the screen test file, which the preview
 * and upload parts read.
 * <p>
 * The device corners arrive in the coordinates of the downsampled, rotated and flipped preview
 * frame that FiducialProcessor worked on, for the front camera the mirror tests use.
 */
public class ScreenTestImageUploadHelper {

    private static final String TAG = "ScreenTestImageUpload";

    /**
     * Longest side of the stored image, in pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1920;
    private static final int JPEG_QUALITY = 90;

    private final Context context;
    private int width;
    private int height;
    private int scaleFactor = 1;
    private int cameraOrientation;
    private Point2D_F32[] devicePixels;
    private boolean mirror;
    private boolean crop;
    private boolean mask;
    private boolean performCanny;

    /**
     * @param tagCode the device the picture shows; the stored file is the same for every device
     */
    public ScreenTestImageUploadHelper(Context context, String tagCode) {
        this.context = context;
    }

    /**
     * Width of the camera picture.
     */
    public ScreenTestImageUploadHelper width(int width) {
        this.width = width;
        return this;
    }

    /**
     * Height of the camera picture.
     */
    public ScreenTestImageUploadHelper height(int height) {
        this.height = height;
        return this;
    }

    /**
     * How much the preview frame was downsampled before the fiducial processor saw it.
     */
    public ScreenTestImageUploadHelper scaleFactor(int previewFactor) {
        this.scaleFactor = previewFactor;
        return this;
    }

    public ScreenTestImageUploadHelper cameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
        return this;
    }

    /**
     * The four device corners; the target centre is not needed to cut out the device.
     */
    public ScreenTestImageUploadHelper images(Point2D_F32[] devicePixels, Point2D_F32 targetCenter) {
        this.devicePixels = devicePixels;
        return this;
    }

    /**
     * Flips the picture left to right, undoing the mirror's reflection.
     */
    public ScreenTestImageUploadHelper mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /**
     * Cuts the picture down to the box around the device.
     */
    public ScreenTestImageUploadHelper crop(boolean crop) {
        this.crop = crop;
        return this;
    }

    /**
     * Blacks out everything outside the device outline.
     */
    public ScreenTestImageUploadHelper mask(boolean mask) {
        this.mask = mask;
        return this;
    }

    /**
     * Stores the Canny edge image instead of the photo.
     */
    public ScreenTestImageUploadHelper performCanny(boolean performCanny) {
        this.performCanny = performCanny;
        return this;
    }

    /**
     * Processes the JPEG from the camera and writes the result to FileUtils.getScreenTestFile
     * before returning.
     */
    public void scaleAndStoreImage(byte[] jpeg) {
        Bitmap image = decodeScaled(jpeg);
        if (image == null) {
            Log.e(TAG, "Could not decode the picture");
            return;
        }

        float[] corners = getDeviceCorners(image);
        if (corners != null && (crop || mask)) {
            image = cutOutDevice(image, corners);
        }

        image = orient(image);

        if (performCanny) {
            image = toEdges(image);
        }

        store(image);
        image.recycle();
    }

    private Bitmap decodeScaled(byte[] jpeg) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);

        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /**
     * The device corners in the decoded image as x,y pairs, or null when they are unknown.
     */
    private float[] getDeviceCorners(Bitmap image) {
        int frameWidth = FiducialProcessHelper.lastFrameWidth;
        int frameHeight = FiducialProcessHelper.lastFrameHeight;
        if (devicePixels == null || frameWidth <= 0 || frameHeight <= 0) {
            return null;
        }
        int pictureWidth = width > 0 ? width : image.getWidth();
        int pictureHeight = height > 0 ? height : image.getHeight();

        // preview pixels to decoded image pixels
        float scaleX = (pictureWidth / (float) frameWidth) * (image.getWidth() / (float) pictureWidth);
        float scaleY = (pictureHeight / (float) frameHeight) * (image.getHeight() / (float) pictureHeight);

        float[] corners = new float[devicePixels.length * 2];
        for (int i = 0; i < devicePixels.length; i++) {
            Point2D_F32 p = devicePixels[i];
            if (p == null) {
                return null;
            }
            float x = p.x * scaleFactor;
            float y = p.y * scaleFactor;
            // The processor frame was rotated by 180 degrees and then flipped for the front
            // camera: vertically when the camera orientation is 180, else horizontally. Together
            // that is a single flip of the camera image.
            if (cameraOrientation == 180) {
                x = frameWidth - x;
            } else {
                y = frameHeight - y;
            }
            corners[i * 2] = x * scaleX;
            corners[i * 2 + 1] = y * scaleY;
        }
        return corners;
    }

    private Bitmap cutOutDevice(Bitmap image, float[] corners) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < corners.length; i += 2) {
            left = Math.min(left, corners[i]);
            right = Math.max(right, corners[i]);
            top = Math.min(top, corners[i + 1]);
            bottom = Math.max(bottom, corners[i + 1]);
        }

        int x = 0;
        int y = 0;
        Bitmap result = image;
        if (crop) {
            x = clamp((int) Math.floor(left), 0, image.getWidth() - 1);
            y = clamp((int) Math.floor(top), 0, image.getHeight() - 1);
            int x2 = clamp((int) Math.ceil(right), x + 1, image.getWidth());
            int y2 = clamp((int) Math.ceil(bottom), y + 1, image.getHeight());
            result = Bitmap.createBitmap(image, x, y, x2 - x, y2 - y);
            if (result != image) {
                image.recycle();
            }
            if (!result.isMutable()) {
                Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
                result.recycle();
                result = copy;
            }
        }

        if (mask) {
            Path outline = new Path();
            outline.moveTo(corners[0] - x, corners[1] - y);
            for (int i = 2; i < corners.length; i += 2) {
                outline.lineTo(corners[i] - x, corners[i + 1] - y);
            }
            outline.close();
            outline.setFillType(Path.FillType.INVERSE_WINDING);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            new Canvas(result).drawPath(outline, paint);
        }
        return result;
    }

    /**
     * Rotates the camera image upright and, for a mirror picture, flips it back.
     */
    private Bitmap orient(Bitmap image) {
        if (cameraOrientation % 360 == 0 && !mirror) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        if (result != image) {
            image.recycle();
        }
        return result;
    }

    private Bitmap toEdges(Bitmap image) {
        GrayU8 gray = ConvertBitmap.bitmapToGray(image, (GrayU8) null, null);
        GrayU8 edges = new GrayU8(gray.width, gray.height);
        CannyEdge<GrayU8, GrayS16> canny = FactoryEdgeDetectors.canny(2, false, true, GrayU8.class, GrayS16.class);
        canny.process(gray, 0.1f, 0.3f, edges);

        Bitmap output = Bitmap.createBitmap(gray.width, gray.height, Bitmap.Config.ARGB_8888);
        VisualizeImageData.binaryToBitmap(edges, false, output, null);
        image.recycle();
        return output;
    }

    private void store(Bitmap image) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(FileUtils.getScreenTestFile(context));
            image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "store " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
