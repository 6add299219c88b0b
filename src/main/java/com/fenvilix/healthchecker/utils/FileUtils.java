package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the mirror (screen damage) test, kept in the app's private storage: the picture taken
 * on the device and the annotated image returned by the server.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String SCREEN_TEST_FILE = "screen_test.jpg";
    private static final String SERVER_RESULT_FILE = "screen_test_result.jpg";

    /**
     * The picture stored by ScreenTestImageUploadHelper and uploaded by ImageUploadFragment.
     */
    public static File getScreenTestFile(Context context) {
        return new File(context.getFilesDir(), SCREEN_TEST_FILE);
    }

    /**
     * The image the server sent back with its verdict.
     */
    public static File getServerResultFile(Context context) {
        return new File(context.getFilesDir(), SERVER_RESULT_FILE);
    }

    /**
     * Writes the server image; with no image the previous one is removed so it is not shown again.
     */
    public static void storeServerResult(Context context, byte[] image) {
        File file = getServerResultFile(context);
        if (image == null) {
            file.delete();
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(image);
        } catch (IOException e) {
            Log.e(TAG, "storeServerResult " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Removes the files of an earlier mirror test.
     */
    public static void deleteTestFiles(Context context) {
        getScreenTestFile(context).delete();
        getServerResultFile(context).delete();
    }
}
