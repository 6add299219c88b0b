package com.fenvilix.healthchecker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.util.Date;

/**
 * Counts the photos and videos added to the media store in a time range. The counts are null
 * when storage cannot be read.
 */
public class MediaUtils {

    public Integer getImageCount(Context context, Date from, Date to) {
        return count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATE_ADDED, from, to);
    }

    public Integer getVideoCount(Context context, Date from, Date to) {
        return count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATE_ADDED, from, to);
    }

    private Integer count(Context context, Uri uri, String dateColumn, Date from, Date to) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // DATE_ADDED is in seconds
        String selection = dateColumn + " >= ? AND " + dateColumn + " <= ?";
        String[] args = {String.valueOf(from.getTime() / 1000L), String.valueOf(to.getTime() / 1000L)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    selection, args, null);
            return cursor == null ? null : cursor.getCount();
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
