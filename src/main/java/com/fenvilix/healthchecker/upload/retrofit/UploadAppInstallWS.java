/*
 * Reports installed apps to the diagnostics server through the metrics upload event system. The
 * static upload methods gather app data with AppUtils and raise it as an IUploadEvent. exec,
 * called with an UploadItem, reads that item's data back as an AppInstallList through getData and
 * POSTs its app list as a JSON array in one blocking call. Its boolean result reports whether the
 * upload succeeded.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.google.gson.JsonElement;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.AppInstallList;
import com.fenvilix.healthchecker.utils.AppUtils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class UploadAppInstallWS extends UploadWSBase<AppInstallList> {

    @Override
    public boolean wifiOnly() {
        return false;
    }

    /**
     * Returns true only for HTTP 200. Any other status, including 201 or 204, counts as failure,
     * and so does a RetrofitError, which is caught and discarded.
     */
    @Override
    public boolean exec(Context context, UploadItem uploadItem) {
        ISettings settings = new DiagnosticsSettingsAdapter(context);

        AppInstallList appInstallList = getData(uploadItem);
        // Only the apps list is serialised, so the body is a bare JSON array rather than the
        // wrapper object.
        JsonElement jsonArray = ServiceGenerator.getGson().toJsonTree(appInstallList.apps);
        String url = settings.getDiagnosticsUrl() + "/api/device/v4";

        // A new service is built on every call from the diagnostics URL read at that moment, so
        // the request goes to that URL plus /api/device/v4/{tag code}/diagnostics/appInfo.
        UploadAppInstallInterface uploadInterface = ServiceGenerator.createService(context, url, UploadAppInstallInterface.class);

        try {
            Response response = uploadInterface.sendStats(settings.getTagCode(), jsonArray);
            return response.getStatus() == 200;
        } catch (RetrofitError retrofitError) {

        }

        return false;
    }

    interface UploadAppInstallInterface {
        @POST("/{tagcode}/diagnostics/appInfo")
        Response sendStats(
                @Path("tagcode") String tagcode,
                @Body JsonElement body);
    }

    /**
     * Raises the list wrapped in an AppInstallList, as exec reads the data as AppInstallList.
     */
    public static void upload(Context context) {
        AppUtils utils = new AppUtils();
        List<AppInstallList.AppInstall> apps = utils.createAppInstallList(context, utils.getInstalledApps(context));
        AppInstallList list = new AppInstallList();
        list.apps = apps;
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, list);
    }

    /**
     * Uploads one package's install data; nothing is raised when getSingleInstall returns null or
     * an empty list.
     */
    public static void upload(Context context, String packageName) {
        AppUtils utils = new AppUtils();
        AppInstallList list = new AppInstallList();
        list.apps = utils.getSingleInstall(context, packageName);
        if (list.apps != null && list.apps.size() > 0)
            Hub.getInstance(context).events().raiseEvent (IUploadEvent.class, list);
    }
}
