package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.view.View;

/**
 * compute runs off the main thread, and its result is passed to refresh on the main thread.
 */
public interface ICardTask<Data> {

	Data compute(Context context);

	void refresh(Context context, View view, Data data);
}
