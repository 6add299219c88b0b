/*
 * Stores the last time of each command type as a long in a private preferences file, one key per
 * command. Each getter returns 0 when its key was never written, and each setter commits right
 * away.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

public class CommandTimestamps {
	public static final String PREFS_NAME = "CommandPrefsFile";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public CommandTimestamps(Context con) {
		super();
		// Mode 0 is Context.MODE_PRIVATE.
		this.prefs = con.getSharedPreferences(PREFS_NAME, 0);
		// One editor is kept and reused; commit writes synchronously, so a setter returns only
		// after the value has been saved.
		this.editor = prefs.edit();
	}

	public long getLockCmdTime() {
		return prefs.getLong("lockCmdTime", 0);
	}

	public void setLockCmdTime(long time) {
		editor.putLong("lockCmdTime", time).commit();
	}

	public long getUnlockCmdTime() {
		return prefs.getLong("unlockCmdTime", 0);
	}

	public void setUnlockCmdTime(long time) {
		editor.putLong("unlockCmdTime", time).commit();
	}

	public long getLocationCmdTime() {
		return prefs.getLong("locationCmdTime", 0);
	}

	public void setLocationCmdTime(long time) {
		editor.putLong("locationCmdTime", time).commit();
	}

	public long getTRXCmdTime() {
		return prefs.getLong("trackingCmdTime", 0);
	}

	public void setTRXCmdTime(long time) {
		editor.putLong("trackingCmdTime", time).commit();
	}

	public long getSZXCmdTime() {
		return prefs.getLong("safezoneCmdTime", 0);
	}

	public void setSZXCmdTime(long time) {
		editor.putLong("safezoneCmdTime", time).commit();
	}
}
