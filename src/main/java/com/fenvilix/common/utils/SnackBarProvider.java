/*
 * Shows snackbars in two ways. The first places one directly on a view that is attached to a
 * parent. The second sends a local broadcast with the action "snackbar-broadcast" and a "text"
 * extra, so that a registered receiver can display it. The delayed variant posts that broadcast to
 * the main looper after the given delay.
 */
package com.fenvilix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

public class SnackBarProvider
{

    public static void showSnackBar(Activity activity, String text)
    {
        if (activity == null)
        {
            return;
        }

        // android.R.id.content is the activity's content root, used as the anchor view for the
        // snackbar.
        View rootView = activity.findViewById(android.R.id.content);
        showSnackBar(rootView, text);
    }

    public static void showSnackBar(View rootView, String text)
    {
        // A view with no parent is not attached, so the call returns silently.
        if((rootView == null) || (rootView.getParent() == null))
        {
            return;
        }
        Snackbar snackbar = Snackbar.make(rootView,		text, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public static Snackbar createSnackBar(View rootView, String text, int length)
    {
        if((rootView == null) || (rootView.getParent() == null))
        {
            // Callers must handle null here, which covers both a null view and a detached one.
            return null;
        }
        Snackbar snackbar = Snackbar.make(rootView,		text, length);
        return snackbar;
    }

    public static void broadcastSnackBar(Context context, String text, long delay)
    {
        final Context finalContext = context;
        final String finalText = text;
        // The main-looper handler runs the broadcast on the main thread whatever thread calls
        // this, and the context is held until the delay elapses.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				broadcastSnackBar(finalContext, finalText);
			}
		}, delay);
    }

    public static void broadcastSnackBar(Context context, String text)
    {
        Intent intent = new Intent("snackbar-broadcast");
        intent.putExtra("text", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
