/*
 * Callback delivering a condition checker's result as a string-integer pair.
 */
package com.fenvilix.healthchecker.session.callbacks;

import android.support.v4.util.Pair;

public interface ConditionCheckedListener {

    public void conditionChecked(int conditionCheckerId, Pair<String,Integer> result);

}
