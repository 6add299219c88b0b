package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenvilix.healthchecker.upload.dto.AppInstallList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the installed-app entries sent by UploadAppInstallWS.
 */
public class AppUtils {

    private static final int DEFAULT_ICON_SIZE = 96;

    /**
     * The apps the user installed, or system apps the user updated, with their permissions.
     */
    public List<PackageInfo> getInstalledApps(Context context) {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.applicationInfo == null) {
                continue;
            }
            int flags = info.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    public List<AppInstallList.AppInstall> createAppInstallList(Context context, List<PackageInfo> packages) {
        List<AppInstallList.AppInstall> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : packages) {
            list.add(createAppInstall(pm, info));
        }
        return list;
    }

    /**
     * The entry for one package, or an empty list when it is not installed.
     */
    public List<AppInstallList.AppInstall> getSingleInstall(Context context, String packageName) {
        List<AppInstallList.AppInstall> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            list.add(createAppInstall(pm, info));
        } catch (PackageManager.NameNotFoundException e) {
            // not installed (any more)
        }
        return list;
    }

    @SuppressWarnings("deprecation")
    private AppInstallList.AppInstall createAppInstall(PackageManager pm, PackageInfo info) {
        AppInstallList.AppInstall app = new AppInstallList.AppInstall();
        app.packageName = info.packageName;
        app.installDate = new Date(info.firstInstallTime);
        app.lastUpdateDate = new Date(info.lastUpdateTime);
        app.versionCode = info.versionCode;
        app.versionName = info.versionName;
        app.requestedPermissions = info.requestedPermissions;
        app.requestedPermissionsFlags = info.requestedPermissionsFlags;
        app.splitNames = info.splitNames;
        if (info.permissions != null) {
            app.permissions = new String[info.permissions.length];
            for (int i = 0; i < info.permissions.length; i++) {
                app.permissions[i] = info.permissions[i].name;
            }
        }
        if (info.applicationInfo != null) {
            app.name = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
            app.icon = iconToPng(pm.getApplicationIcon(info.applicationInfo));
        }
        return app;
    }

    private byte[] iconToPng(Drawable icon) {
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
