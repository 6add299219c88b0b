/*
 * Registers the app with the server in the background and reports the boolean result to an
 * ITaskHandler. The caller may pass a Device; otherwise one is built from the current settings.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.common.InhanceHttpV2.dto.Device;
import com.fenvilix.common.InhanceHttpV2.dto.V2ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.implementations.RegisterApp;
import com.fenvilix.common.state.SettingsAdapter;

public class RegAppTask extends AsyncTask<Object, Void, Boolean> {
    protected ITaskHandler handler;
    protected RegisterApp registerApp;
    protected Context context;

    public RegAppTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // The first argument must be an ITaskHandler; any other type throws ClassCastException.
        handler = (ITaskHandler) params[0];
        V2ConnectionDetails connectionDetails = new V2ConnectionDetails(context);
        registerApp = new RegisterApp(connectionDetails);

        Device device = null;
        // A second argument is used only if it is a Device; anything else falls back to a Device
        // built from the settings.
        if(params.length > 1 && params[1] instanceof Device)
            device = (Device) params[1];

        if(device == null)
            device = new Device(new SettingsAdapter(context));

        return registerApp.post(device);
    }

    @Override
    public void onPostExecute(Boolean succeed) {
        if (succeed) {
            handler.succeed();
        } else {
            handler.fail();
        }
    }
}
