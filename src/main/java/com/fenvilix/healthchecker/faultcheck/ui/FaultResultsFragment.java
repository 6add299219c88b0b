/*
 * Shows the fault-check results summary in the layout that GenericResultsFragment inflates, and
 * adds a restart button and a completion hook. On completion, ReturnQueryCompleteEvent sets a
 * "PROGRESS" flag in the player's scratch pad, asks ReturnManager for return info, then completes
 * the play, so a following screen that checks the flag can wait for the answer. Restart wipes the
 * stored fault-check, test, recommendation and session state, then replaces the play with a fresh
 * FaultCheckPlay.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckTestsPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.ReturnManager;
import com.fenvilix.healthchecker.recommendations.state.RecommendationsSharedPrefs;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;

public class FaultResultsFragment extends GenericResultsFragment
{
   @Override
   protected int getLayout()
   {
      return R.layout.fragment_fault_results_summary;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = super.onCreateView(inflater, container, savedInstanceState);

      if (rootView != null)
      {
         // The button is optional in the layout; without it no restart is offered.
         Button restartButton = (Button)rootView.findViewById(R.id.restartButton);

         if (restartButton != null)
         {
            restartButton.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                  // State is cleared before the new play is built, so the new fault check starts
                  // with empty stores.
                  resetFaultCheck();
                  getPlayer().nav().replace(new FaultCheckPlay().getPlay(context));
               }
            });
         }
      }

      // Installed each time the view is built, after super.onCreateView has returned.
      setCompleteEvent(new ReturnQueryCompleteEvent());

      return rootView;
   }

   public static class ReturnQueryCompleteEvent implements ICompleteEvent
   {
      @Override
      public void onEvent(Context context, IPlayer o, boolean transitioning)
      {
         startReturnInfoQuery(context, o, transitioning);
      }

      public void startReturnInfoQuery(Context context, IPlayer player, boolean transitioning)
      {
         FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs(context);
         DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

         // The flag is set before the request and before complete(), so it is already in place
         // when navigation moves on.
         player.getScratchPad().put("PROGRESS", true);
         // The request is keyed by the stored report id and the diagnostics test session id; the
         // answer goes to ReturnManager's observers, not to this method.
         ReturnManager.getInstance(context).requestReturnInfo(faultCheckPrefs.getReportId(), settingsAdapter.getTestSessionId());

         player.nav().complete();
      }
   }

   private void resetFaultCheck()
   {
      FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs(context);
      faultCheckPrefs.clearFaultCheckState();

      TestStateStorage testStateStorage = new TestStateStorage(context);
      testStateStorage.clearState();

      FaultCheckTestsPrefs faultCheckTestsPrefs = new FaultCheckTestsPrefs(context);
      faultCheckTestsPrefs.clearAll();

      RecommendationsSharedPrefs recommendationsSharedPrefs = new RecommendationsSharedPrefs(context);
      recommendationsSharedPrefs.clearAll();

      DiagnosticsSettingsAdapter diagnosticsSettingsPrefs = new DiagnosticsSettingsAdapter(context);
      // Only the testSessionId key is removed; all other diagnostics settings stay.
      diagnosticsSettingsPrefs.removeKey("testSessionId");

      // A failed delete is only logged, and the restart still goes ahead.
      if (!DiagnosticsSession.get(context).deleteAllStoredResults())
      {
         Log.e("FaultResultsFrag", "results not deleted successfully");
      }
   }
}
