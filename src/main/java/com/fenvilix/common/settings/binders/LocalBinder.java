/*
 * Writes a changed preference value into the SharedPreferences file named by the SettingItem,
 * converting it with PreferenceConverter to the item's key type. Status text reaches listeners as
 * a local broadcast on the "crouton-preference-broadcast" action, carried in the "text" extra.
 */
package com.fenvilix.common.settings.binders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvilix.R;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.model.SettingItem;

public class LocalBinder implements IPreferenceChangeBinder {

    @Override
    public boolean onPreferenceChange(SettingItem settingItem, Preference preference, Object newValue) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = preference.getContext().getSharedPreferences(settingItem.getPreferenceFileName(), 0).edit();
        PreferenceConverter converter = new PreferenceConverter();
        try {
            // false selects the item's key type rather than its preference type. The converter
            // commits each write itself. An unsupported value type throws and ends in the catch
            // with a failure broadcast and false.
            converter.savePref(editor, settingItem, newValue, false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
            return false;
        }
    }

    protected void broadcastStatus(Preference preference, String message){

        Intent intent = new Intent("crouton-preference-broadcast");
        intent.putExtra("text", message);
        LocalBroadcastManager.getInstance(preference.getContext()).sendBroadcast(intent);
    }

    @Override
    public Object converter(Context context) {
        return null;
    }
}
