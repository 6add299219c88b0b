/*
 * Handles a swipe-to-refresh by reloading the signed-in user's devices in the background through
 * the user devices service. On completion it stops the refresh indicator. Success raises a redraw
 * event and failure shows a connection-error snackbar. The decorated view is the recycler view,
 * which the base refresh plugin wraps.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;
import com.fenvilix.phonevalidation.R;

public class RefreshDevicesPlugin extends AbstractRefreshPlugin
{
    /**
     * The application context is set on each refresh and is shared with the background task's
     * callbacks.
     */
    Context context;

    @Override
    public void onRefresh()
    {
		PlayerActivity playerActivity = getPlayerActivity();

        if(playerActivity == null)
        {
            return;
        }

		// The application context is not tied to the activity, so the background task does not
		// hold the activity itself.
		context = playerActivity.getApplicationContext();

		final Login login = new LoginDao(context).getSignedIn();

		// With no signed-in user, no request is started.
		if (login == null)
		{
			return;
		}

        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
				try
				{
					// Any exception thrown while fetching or storing devices becomes a false
					// result, which leads to the error snackbar.
					new GetUserDevicesService(context).store(login.email);
				}
				catch(Exception exception)
				{
					return false;
				}

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean result)
            {
                SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();

                // If the refresh layout is gone by the time the task finishes, neither the redraw
                // event nor the error snackbar is issued.
                if(swipeRefreshLayout != null)
                {
                    swipeRefreshLayout.setRefreshing(false);

					if(result)
					{
						Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
					}
                    else
					{
						SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
					}
                }
            }
        }.execute();
    }

    @Override
    public int getDecorateViewId()
    {
        return com.fenvilix.healthchecker.R.id.recyclerView;
    }
}
