/*
 * Owns one application-wide Events bus for fault-check flows, plus a player extension that turns
 * bus events into screen actions. getInstance creates the controller lazily on the application
 * context, and getEvents exposes its bus. FaultServiceExt attaches to each PlayerActivity and
 * registers the report, check, error, result and progress handlers once per bus. Those handlers
 * act on whichever activity was bound last. The bus is cleared when the last tracked activity is
 * removed.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AlertDialog;

import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultReportEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IProgressEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IServiceFailEvent;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class FaultServicesController extends ContextWrapper {
  static volatile FaultServicesController instance;
  private Events events = new Events( this );

  public static void raiseProgressAndReport( Context context ) {
    // The progress event, which shows the wait dialog through FaultServiceExt, is raised before
    // the report event.
    getEvents(context).raiseEvent( IProgressEvent.class ).raiseEvent( FaultReportEvent.class );
  }

  public static FaultServicesController getInstance(Context context) {
    if( instance == null ) {
      synchronized( FaultServicesController.class) {
        if( instance == null ) {
          // Building on the application context keeps the singleton from holding the activity that
          // first asked for it.
          instance = new FaultServicesController( context.getApplicationContext() );
        }
      }
    }
    return instance;
  }

  public static Events getEvents( Context context ) {
    return getInstance(context).events;
  }

  private FaultServicesController(Context base) {
    super(base);
  }

  public static class FaultServiceExt implements IExtension {
    /**
     * The field is static and shared by every extension. The handlers subscribed in the first add
     * read it, and each bind overwrites it, so dialogs and navigation target the most recently
     * bound activity.
     */
    private static volatile WeakReference<PlayerActivity> activityWeakReference;
    /**
     * Weak keys let a destroyed activity drop out of the map. The map only counts which screens
     * still use the bus.
     */
    private static final WeakHashMap<PlayerActivity, Boolean> activities = new WeakHashMap<>();
    private Events events;
    @Override
    public IHooks getHooks() {
      return null;
    }

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
      events = FaultServicesController.getEvents(playerActivity);
      activities.put(playerActivity, true);

      // If FaultReportEvent is already present, the full handler set is on the shared bus, so a
      // second activity subscribes nothing new.
      if (events.hasEvent(FaultReportEvent.class))
        return;

      events.subscribe(new FaultReportEvent(events)).subscribe(new FaultCheckEvent(events)).subscribe(new IServiceFailEvent() {
        @Override
        public void onEvent( Context context, String data ) {
          showErrorDialog( context, data );
        }

        private void showErrorDialog(Context context, String errorMessage) {
          PlayerActivity playerActivity = activityWeakReference.get();

          if (playerActivity != null) {
            // Any wait dialog is removed before the error dialog is shown.
            dismissProgress();

            AlertDialog dialog = new AlertDialog.Builder( playerActivity, com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage( errorMessage )
                .setCancelable(false)
                .setPositiveButton(playerActivity.getText(com.fenvilix.R.string.common__ok), null)
                .create();
            dialog.show();
          }
        }
      }).subscribe(new FaultCheckEvent.IFaultResultReceivedEvent() {
        @Override
        public void onEvent(Context context) {
          final PlayerActivity playerActivity = activityWeakReference.get();
          if (playerActivity != null) {
            dismissProgress();

            // The current screen is replaced with the completion play, which is built from the
            // application context.
            playerActivity.nav().replace(new FaultCheckPlay().getFaultCheckCompletePlay(context.getApplicationContext(), false, true));
          }
        }
      }).subscribe(new IProgressEvent() {
        @Override
        public void onEvent(Context context) {
          PlayerActivity playerActivity = activityWeakReference.get();
          if (playerActivity != null) {
            ProgressModalDialog.add(context.getString(R.string.common__please_wait), playerActivity.getSupportFragmentManager());
          }
        }
      });
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
      // Clears every subscriber on the shared bus, not just the ones added here, once no screen
      // uses it.
      activities.remove(playerActivity);
      if (activities.isEmpty()) {
        events.clear();
      }
    }

    @Override
    public void bind( PlayerActivity parent, Instance instance) {
      activityWeakReference = new WeakReference<>( parent );
    }

    private void dismissProgress() {
      PlayerActivity playerActivity = activityWeakReference.get();
      if (playerActivity != null)
        ProgressModalDialog.remove(playerActivity.getSupportFragmentManager());
    }
  }

}
