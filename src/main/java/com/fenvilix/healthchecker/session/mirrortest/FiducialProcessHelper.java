package com.fenvilix.healthchecker.session.mirrortest;

/**
 * Operations on NV21 (YUV420SP) preview frames: a full-size Y plane followed by interleaved V/U
 * samples, one pair per 2x2 block of pixels.
 */
public class FiducialProcessHelper {

    /**
     * Size of the last full preview frame rotated here. ScreenTestImageUploadHelper uses it to
     * map points found in the downsampled frame onto the picture.
     */
    static volatile int lastFrameWidth;
    static volatile int lastFrameHeight;

    /**
     * Rotates a frame by 180 degrees; the output has the same size.
     */
    public static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        lastFrameWidth = imageWidth;
        lastFrameHeight = imageHeight;

        int ySize = imageWidth * imageHeight;
        int frameSize = ySize * 3 / 2;
        byte[] yuv = new byte[frameSize];

        // Y plane: reverse the pixel order
        for (int i = 0; i < ySize; i++) {
            yuv[i] = data[ySize - 1 - i];
        }
        // VU plane: reverse the order of the pairs, keeping V before U inside each pair
        int pairs = (frameSize - ySize) / 2;
        for (int i = 0; i < pairs; i++) {
            int src = ySize + (pairs - 1 - i) * 2;
            int dst = ySize + i * 2;
            yuv[dst] = data[src];
            yuv[dst + 1] = data[src + 1];
        }
        return yuv;
    }

    /**
     * Halves both sides of a frame, giving a (w/2) x (h/2) NV21 frame.
     */
    public static byte[] halfYUV420(byte[] data, int imageWidth, int imageHeight) {
        return downsample(data, imageWidth, imageHeight, 2);
    }

    /**
     * Quarters both sides of a frame, giving a (w/4) x (h/4) NV21 frame.
     */
    public static byte[] quarterYUV420(byte[] data, int imageWidth, int imageHeight) {
        return downsample(data, imageWidth, imageHeight, 4);
    }

    /**
     * Keeps every factor-th sample of every factor-th row in both planes.
     */
    private static byte[] downsample(byte[] data, int imageWidth, int imageHeight, int factor) {
        int outWidth = imageWidth / factor;
        int outHeight = imageHeight / factor;
        int outYSize = outWidth * outHeight;
        byte[] yuv = new byte[outYSize * 3 / 2];

        int i = 0;
        for (int y = 0; y < outHeight; y++) {
            int row = y * factor * imageWidth;
            for (int x = 0; x < outWidth; x++) {
                yuv[i++] = data[row + x * factor];
            }
        }

        int ySize = imageWidth * imageHeight;
        int outPairsPerRow = outWidth / 2;
        int outChromaRows = outHeight / 2;
        i = outYSize;
        for (int y = 0; y < outChromaRows; y++) {
            // chroma rows are half as many as pixel rows, each imageWidth bytes long
            int row = ySize + y * factor * imageWidth;
            for (int x = 0; x < outPairsPerRow; x++) {
                int src = row + x * factor * 2;
                yuv[i++] = data[src];
                yuv[i++] = data[src + 1];
            }
        }
        return yuv;
    }
}
