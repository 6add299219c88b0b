/*
 * Walks a preference fragment's tree from its screen and maps every preference to its direct
 * parent group, so that callers can find the container of any preference.
 */
package com.fenvilix.common.settings.utils;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PreferenceUtils {
	public static Map<Preference, PreferenceGroup> buildPreferenceParentTree(PreferenceFragment fragment) {
		Map<Preference, PreferenceGroup> parentTree = new HashMap<Preference, PreferenceGroup>();
		// A stack makes the walk depth-first, but order doesn't change the map: for a screen
		// holding category C with A and B, the result is C to screen, A to C and B to C, and the
		// screen itself is not a key.
		Stack<PreferenceGroup> nodesToTraverse = new Stack<PreferenceGroup>();
		nodesToTraverse.add(fragment.getPreferenceScreen());
		while (!nodesToTraverse.isEmpty()) {
			PreferenceGroup currentGroup = nodesToTraverse.pop();
			int count = currentGroup.getPreferenceCount();
			for (int k = 0; k < count; k++) {
				Preference preference = currentGroup.getPreference(k);
				parentTree.put(preference, currentGroup);
				if (preference instanceof PreferenceGroup) {
					nodesToTraverse.push((PreferenceGroup) preference);
				}
			}
		}
		return parentTree;
	}
}
