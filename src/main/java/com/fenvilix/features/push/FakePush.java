package com.fenvilix.features.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * Fake push messages for testing
 */
public class FakePush {

	public enum Command {
		Location("F"),
		Lock("L"),
		Unlock("U"),
		Tracking("TRX"),
		TrackingOff("TROFF"),
		Safezones("SZX"),
		SafezonesOff("SZOFF"),
		CallLog("CLON"),
		CallLogOff("CLOFF"),
		SMSLog("SLON"),
		SMSLogOff("SLOFF"),
		Blacklist("BL"),
		Config("RS");

		String id;
		Command(String id) {
			this.id = id;
		}
		public String getId() { return id; }
	}

	/**
	 * Builds a message in the same "YGIB:<id> TAG:<tagCode>" shape that getCommand parses, then
	 * raises it as a push event.
	 */
	static public void sendCommand(Context context, Command cmd) {
		Bundle data = new Bundle();
		data.putString("cmd", "YGIB:"+cmd.getId()+" TAG:" + Hub.getSettings(context).getTagCode());
		Hub.getInstance(context).events().raiseEvent(IPushEvent.class, data);
	}

	/**
	 * Same as above but writes "cmd" into the caller's bundle, so any "cmd" key it already holds
	 * is overwritten.
	 */
	static public void sendCommand(Context context, Command cmd, Bundle data) {
		data.putString("cmd", "YGIB:"+cmd.getId()+" TAG:" + Hub.getSettings(context).getTagCode());
		Hub.getInstance(context).events().raiseEvent(IPushEvent.class, data);
	}

	/**
	 * Returns the YGIB value only when the message's TAG matches this device's tag code; empty on
	 * empty input or a mismatch.
	 */
	public static String getCommand(Context context, String msg) {
		if (TextUtils.isEmpty(msg))
			return "";

		String cmd = "";
		String code = "";
		String[] vals = msg.split(" ");
		for (String v: vals) {
			// Tokens without a colon are skipped; with extra colons only the text between the
			// first and second colon is kept.
			String[] pairs = v.split(":");
			if (pairs.length < 2)
				continue;

			if (pairs[0].equals("YGIB"))
				cmd = pairs[1];
			else if (pairs[0].equals("TAG"))
				code = pairs[1];
		}

		// A message with no TAG token leaves code as "", so it only passes if the device tag code
		// is also "".
		String tagCode = Hub.getSettings(context).getTagCode();
		if (!tagCode.equals(code))
			return "";

		return cmd;
	}

}
