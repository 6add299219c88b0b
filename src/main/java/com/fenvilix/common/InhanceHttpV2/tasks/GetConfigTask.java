/*
 * Fetches the device settings for the stored tag code, passes them to ConfigParser in the
 * background, then reports the result to an ITaskHandler. The handler is optional: run with no
 * argument, the task still fetches and parses, but its result is dropped. Only a RetrofitError is
 * turned into failure.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;

import retrofit.RetrofitError;

public class GetConfigTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    Context context;
    GetDeviceSettingsService deviceSettingsService;
    ITaskHandler handler = null;
    ISettings settings;

    public GetConfigTask(Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);
        deviceSettingsService = new GetDeviceSettingsService(context);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {
        if (params.length > 0) {
            handler = params[0];
        }

        ConfigDTO configDTO = null;
        try {
            configDTO = deviceSettingsService.get(settings.getTagCode());
            // Parsing happens inside the try, so a RetrofitError from either the fetch or the
            // parse makes the task fail.
            new ConfigParser(context).parse(configDTO);
        } catch(RetrofitError error) {
            error.printStackTrace();
            return false;
        }

        return true;
	}

    @Override
    public void onPostExecute(Boolean succeed) {
        // No handler was given, so there is nobody to notify.
        if (handler == null) {
            return;
        }

        if (succeed) {
            handler.succeed();
        } else {
            handler.fail();
        }
    }
}
