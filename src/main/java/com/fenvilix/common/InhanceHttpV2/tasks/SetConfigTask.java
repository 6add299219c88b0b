package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceSettingsService;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Sends a list of setting updates for the stored tag code and reports success or failure to an
 * ITaskHandler.
 */
public class SetConfigTask extends AsyncTask<Object, Void, Boolean> {
    Context context;
    UpdateDeviceSettingsService updateService;
    ITaskHandler handler;

    public SetConfigTask(Context context) {
        this.context = context;

        updateService = new UpdateDeviceSettingsService(context);
    }


    @Override
    protected Boolean doInBackground(Object... params) {
        // Needs both a handler and a list. With fewer arguments the handler stays null, so
        // onPostExecute reports nothing.
        if(params.length < 2) return false;

        handler = (ITaskHandler) params[0];
        List dto = (List) params[1];

        try {
            // Only status 200 counts as success; every other status, 201 and 204 included, means
            // failure.
            if (updateService.put(Hub.getSettings(context).getTagCode(), dto).getStatus() != 200) {
                return false;
            }
        } catch(RetrofitError error) {
            Log.e("SetConfigTask", error.toString());
           return false;
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean succeed) {
        if(handler == null) return;

        if (succeed) {
            handler.succeed();
        } else {
            handler.fail();
        }
    }
}
