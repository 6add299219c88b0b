/*
 * Returns the device to an unactivated, unregistered state with every config feature set to
 * DISABLED, then reinitialises the Hub so it starts from those settings. The settings writes must
 * come before initialise.
 */
package com.fenvilix.common.deactivation;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;

public class Deactivate {
	public static void disableDevice(Context context) {

		Hub.getSettings(context).setActivated(false).setRegistered(false);

		for (ConfigFeature f : ConfigFeature.values()) {
			Hub.getSettings(context).setFeatureState(f, ConfigFeatureState.DISABLED);
		}

		Hub.getInstance(context).initialise();
	}
}
