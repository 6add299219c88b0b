/*
 * Finds storage mount points by reading /proc/mounts and keeping the primary external storage
 * path, plus vold, fuse and emulated mounts that are not excluded. If nothing is found, it falls
 * back to the external storage directory. Separately, reports the data partition's total size in
 * decimal gigabytes, rounded up to a power of two.
 */
package com.fenvilix.common.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StorageUtils
{
    public static final String TAG = "inhance.StorageUtils";

    public static String[] getStorageDirectories()
    {
        String[] directories = new String[0];

        BufferedReader bufferedReader = null;

        try
        {
            // The finally block closes the reader whether or not reading fails.
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));

            ArrayList<String> mountTable = new ArrayList<>();

            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                // A line must mention at least one of these markers before its mount point is
                // inspected.
                if ((line.contains("vfat")) || (line.contains("/mnt")) || (line.contains("/data/media")) || (line.contains("/dev/fuse")))
                {
                    StringTokenizer tokenizer = new StringTokenizer(line, " ");
                    // Each /proc/mounts line is "device mountpoint type ...", so the second token
                    // is the path.
                    tokenizer.nextToken(); //device
                    String path = tokenizer.nextToken(); //mount point
                    // The primary external storage path is added even when it would match the
                    // exclusions below.
                    if (path.equals(Environment.getExternalStorageDirectory().getPath()))
                    {
                        mountTable.add(path);
                    }
                    else if (line.contains("/dev/block/vold") || line.contains("/dev/fuse") || line.contains("/storage/emulated"))
                    {
                        // Secure, asec, obb, legacy, device-mapper and tmpfs mounts are dropped.
                        if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("obb") && !line.contains("legacy") && !line.contains("/dev/mapper") && !line.contains("tmpfs"))
                        {
                            mountTable.add(path);
                        }
                    }
                }
            }

            directories = new String[mountTable.size()];
            for (int i = 0; i < mountTable.size(); i++)
            {
                directories[i] = mountTable.get(i);
            }
        }
        catch (IOException exception)
        {
            Log.e(TAG, exception.toString());
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException exception)
                {
                }
            }
        }

        // This also covers an IOException, because directories then stays an empty array.
        if (directories.length <= 0)
        {
            try
            {
                //Manually create array with at least the external storage directory
                directories = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
            }
            catch (SecurityException exception)
            {
                Log.e(TAG, "No storage permissions");
            }
        }

        return directories;
    }

    /**
     * Returns the total data storage capacity, rounded up to a power of two
     *
     * @return formatted storage string
     */
    public static String getStorage()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // API Level 18+
        long gb;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Integer division truncates to whole decimal gigabytes; for example, 118,000,000,000
            // bytes gives 118, which storageSize turns into "128GB".
            gb = stat.getTotalBytes() / 1000000000;
        }
        else
        {
            // The block count is cast to long before multiplying, so the product of two ints does
            // not overflow.
            long bytesAvailable = (stat.getBlockSize()) * ((long) stat.getBlockCount());
            gb = bytesAvailable / 1000000000;
        }
        return storageSize((int) (gb));
    }

    /**
     * <p>This algorithm will calculate the nearest upper power of two.</p>
     *
     * @param gb
     * @return storage size and units String
     */
    public static String storageSize(int gb)
    {
        // log2 rounded up gives the exponent; for example, 100 gives 6.64, then 7, then "128GB",
        // while 64 stays "64GB".
        int order = (int) Math.ceil(Math.log(gb) / Math.log(2));
        int nb = (int) Math.pow(2, order);
        return nb + "GB";
    }

}
