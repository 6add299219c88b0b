/*
 * Returns a dash effect for the given on and off lengths and phase, keeping the last one built and
 * making a new one only when any of the three values changes.
 */
package com.fenvilix.healthchecker.ui.views;

import android.graphics.DashPathEffect;

class DashPathEffectCache {
	private float intervalOn;
	private float intervalOff;
	private float phase;

	private DashPathEffect cachedEffect;

	DashPathEffect getDashPathEffect (float newIntervalOn, float newIntervalOff, float newPhase){
		if (intervalOn != newIntervalOn || intervalOff != newIntervalOff || phase != newPhase){
			intervalOn = newIntervalOn;
			intervalOff = newIntervalOff;
			phase = newPhase;
			// The interval array holds one on length then one off length, so the drawn pattern
			// repeats that two-step cycle.
			cachedEffect = new DashPathEffect(new float[]{newIntervalOn, newIntervalOff}, newPhase);
		}
		return cachedEffect;
	}
}
