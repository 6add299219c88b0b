/*
 * Reports an app removal to the diagnostics server through the same event-driven upload path as
 * app installs. upload builds a one-entry list holding the package name and the current time and
 * raises it as an IUploadEvent. exec reads the item's data through getData, serialises only its
 * app list and POSTs it to the appUninstalls endpoint in a blocking call, returning true only for
 * HTTP 200.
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
import com.fenvilix.healthchecker.upload.dto.AppUnInstallList;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class UploadAppUninstallWS extends UploadWSBase<AppInstallList> {

    @Override
    public boolean wifiOnly() {
        return false;
    }

    @Override
    public boolean exec(Context context, UploadItem uploadItem) {
        ISettings settings = new DiagnosticsSettingsAdapter(context);

        AppInstallList appInstallList = getData(uploadItem);
        JsonElement jsonArray = ServiceGenerator.getGson().toJsonTree(appInstallList.apps);
        String url = settings.getDiagnosticsUrl() + "/api/device/v4";

        // Rebuilt on every exec, so the request goes to the current diagnostics URL plus
        // /api/device/v4/{tag code}/diagnostics/appUninstalls.
        UploadAppUninstallInterface uploadInterface = ServiceGenerator.createService(context, url, UploadAppUninstallInterface.class);

        // A RetrofitError is caught and reported only as false, leaving any retry to whatever
        // calls exec.
        try {
            Response response = uploadInterface.sendStats(settings.getTagCode(), jsonArray);
            return response.getStatus() == 200;
        } catch (RetrofitError retrofitError) {

        }

        return false;
    }

    interface UploadAppUninstallInterface {
        @POST("/{tagcode}/diagnostics/appUninstalls")
        Response sendStats(
                @Path("tagcode") String tagcode,
                @Body JsonElement body);
    }

    public static void upload(Context context, String packageName) {
        AppUnInstallList list = new AppUnInstallList();
        list.apps = new ArrayList<AppUnInstallList.AppUnInstall>();
        // The removal time is taken when upload runs, not when the request is later sent.
        list.apps.add(new AppUnInstallList.AppUnInstall(packageName, new Date()));
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, list);
    }
}
