/*
 * Saves a setting change remotely first and locally second. A subclass turns the new value into a
 * SettingsDTO. onPreferenceChange sends it as a one-item list through SetConfigTask and waits for
 * the result; only on success does it write the value through savePrefs, which by default is
 * LocalBinder's shared-preferences write. Status text is broadcast before sending, after a
 * successful local save, and on remote failure.
 */
package com.fenvilix.common.settings.binders;

import android.preference.Preference;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.dto.DeviceConfig;
import com.fenvilix.common.InhanceHttpV2.tasks.SetConfigTask;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRemoteBinder extends LocalBinder {

    @Override
    public boolean onPreferenceChange(SettingItem settingItem, Preference preference, Object newValue) {

        SetConfigTask setConfigTask = new SetConfigTask(preference.getContext());
        List<SettingsDTO> settings = new ArrayList<SettingsDTO>();
        settings.add(getSettingDTO(newValue));

        try {
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_saving_setting));

            // get() blocks the calling thread until the task finishes. An exception from the task
            // or the wait is caught below and falls through to the failure message.
            boolean success = setConfigTask.execute(null, settings).get();
            if(success){

                boolean isLocalSaved = savePrefs(settingItem, preference, newValue);
                if(isLocalSaved){
                    broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_success_save_crouton));
                }
                // With the default savePrefs, a failed local write has already broadcast its own
                // failure text, so false returns without the success message.
                return isLocalSaved;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
        return false;
    }

    protected boolean savePrefs(SettingItem settingItem, Preference preference, Object newValue) {
        return super.onPreferenceChange(settingItem, preference, newValue);
    }

    public abstract DeviceConfig getDeviceConfig(Object newValue);

    public abstract SettingsDTO getSettingDTO(Object newValue);
}
