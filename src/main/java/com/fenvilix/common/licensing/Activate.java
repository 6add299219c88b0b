/*
 * Drives activation as a chain of asynchronous server tasks: it stores the auth code, requests a
 * tag code only when none is stored, then requests a client id, then fetches the configuration.
 * Each step starts the next one from its success callback. A failure ends the chain with nothing
 * recorded, so activate can be called again. Only after the configuration succeeds is the
 * activated flag written, both to the preferences file and through SettingsAdapter, and an
 * activation event is raised on the hub.
 */
package com.fenvilix.common.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.ClientIdTask;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

public class Activate {

    private SettingsAdapter settingsAdapter;
    private Context context;
    protected SharedPreferences settings;

    public Activate(Context context) {
        this.context = context;
        settingsAdapter = new SettingsAdapter(context);
        settings = context.getSharedPreferences("SuperheroPrefsFile", 0);
    }

    public void activate(String authCode) {
        settingsAdapter.setAuthCode(authCode);
        if (TextUtils.isEmpty(settingsAdapter.getTagCode())) {
            requestTagCode();
            return;
        }
        requestClientId();
    }

    /**
     * Reads the flag that fetchConfig writes. It defaults to false, so nothing counts as activated
     * until the whole chain has succeeded once.
     */
    public boolean isActivated() {
        return settings.getBoolean("CLIENT_ID_ACTIVATED", false);
    }

    private void requestTagCode() {
        TagCodeTask task = new TagCodeTask(context);
        task.execute(new ITaskHandler[] { new ITaskHandler() {
            @Override
            public void succeed() {
                requestClientId();
            }

            @Override
            public void fail() {
            }
        } });
    }

    private void requestClientId() {
        // Skips the client id and config requests once activation has completed, so repeated
        // activate calls do not redo the work.
        if (isActivated()) {
            return;
        }
        ClientIdTask task = new ClientIdTask(context);
        task.execute(new ITaskHandler[] { new ITaskHandler() {
            @Override
            public void succeed() {
                fetchConfig();
            }

            @Override
            public void fail() {
            }
        } });
    }

    private void fetchConfig() {
        GetConfigTask task = new GetConfigTask(context);
        task.execute(new ITaskHandler[] { new ITaskHandler() {
            @Override
            public void succeed() {
                settings.edit().putBoolean("CLIENT_ID_ACTIVATED", true).commit();
                settingsAdapter.setActivated(true);
                Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
            }

            @Override
            public void fail() {
            }
        } });
    }
}
