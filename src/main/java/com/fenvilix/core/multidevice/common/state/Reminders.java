/*
 * Stores yes/no reminder flags per name in a private preferences file, under keys made of
 * REMINDERS_ASK_ followed by the name, with one editor reused for every write.
 */
package com.fenvilix.core.multidevice.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Reminders {

    protected Context context;
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    protected Resources resources;

    public Reminders(Context context) {
        this.context = context.getApplicationContext();
        this.settings = context.getSharedPreferences("RemindersPrefsFile", 0);
        this.editor = settings.edit();
        this.resources = context.getResources();
    }

    public boolean hasReminder(String name) {
        // Defaults to true, so a reminder that was never set counts as on.
        return settings.getBoolean("REMINDERS_ASK_" + name, true);
    }

    public void setReminder(String name, Boolean flag) {
        // commit writes synchronously before returning.
        editor.putBoolean("REMINDERS_ASK_" + name, flag).commit();
    }

}
