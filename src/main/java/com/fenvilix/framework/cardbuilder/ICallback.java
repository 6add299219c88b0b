package com.fenvilix.framework.cardbuilder;

import android.view.View;

import java.io.Serializable;

/**
 * Serializable, so implementations must not capture values that cannot be serialized.
 */
public interface ICallback extends Serializable {
	/**
	 * A callback event on a view.
	 *
	 * @param view The view
	 * @param viewHolder The ViewHolder wrapping the view object
	 */
	void callback(View view, Card viewHolder);
}
