/*
 * Shows the final fault-check screen in one of three states, chosen from FaultCheckPrefs and the
 * isCallCentreFlow boolean resource: fault found with a device return, fault found with a
 * call-centre flow, or no fault. The fragment registers with ReturnManager when its view is built
 * and unregisters in onDestroy. Any return-info result dismisses the progress dialog; success then
 * redraws the screen, while failure raises an IServiceFailEvent. A "PROGRESS" key in the player's
 * scratch pad makes onCreateView show a blocking dialog that stays until a result arrives. The
 * screen is redrawn on each selection and each successful query, so every branch resets the
 * button, icon, title and body text.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.ReturnDevicePlay;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.ReturnManager;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IServiceFailEvent;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;

import retrofit.RetrofitError;

/**
 * Each view field stays null when the inflated layout has no matching id, which is why every use
 * is guarded by a null check.
 */
@SuppressWarnings ("ConstantConditions")
public class FaultCheckCompleteFragment extends PlayerBaseFragment implements ReturnManager.ReturnInfoObserver
{
   private TextView        titleText;
   private AppCompatImageView icon;
   private Button          actionButton;
   private ProgressDialog  progressDialog;
   private TextView        referenceText;
   private TextView        bodyText;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View result = inflater.inflate(R.layout.fragment_fault_check_complete, container, false);

      actionButton = (Button) result.findViewById(R.id.actionButton);
      icon = (AppCompatImageView) result.findViewById(R.id.icon);
      titleText = (TextView) result.findViewById(R.id.titleTextView);
      referenceText = (TextView) result.findViewById(R.id.referenceTextView);
      bodyText = (TextView) result.findViewById(R.id.bodyTextView);

      // Only layouts that include resultsLinkText get this link. A tap builds a one-part portrait
      // play around FaultResultsFragment, with back in the action bar and the FaultServiceExt
      // extension, and launches it through the player's navigation.
      TextView resultsLinkText = (TextView) result.findViewById(R.id.resultsLinkText);
      if (resultsLinkText != null)
      {
         resultsLinkText.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               PlayBuilder play = new PlayBuilder();
               play.addPart(PartBuilder.Builder().fragment(FaultResultsFragment.class, "FaultResults")
                                       .title(context.getString(R.string.health_checker__diagnostics_summary))
                                       .actionBarBack(true)
                                       .orientation(Orientation.Portrait).build());
               Play builtPlay = play.addExtension(FaultServicesController.FaultServiceExt.class).build();

               getPlayer().nav().launch(builtPlay);
            }
         });
      }

      // The key is removed once read, so one flag gives one dialog. The final true makes the
      // dialog indeterminate, and it is dismissed by either observer callback.
      if (getPlayer().getScratchPad().containsKey("PROGRESS"))
      {
         Log.d("CheckCompleteFrag", "showProgress");
         progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.common__please_wait), true);
         getPlayer().getScratchPad().removeKey("PROGRESS");
      }

      // Paired with removeObserver in onDestroy, so results reach this fragment for its whole
      // life, not only while selected; updateResultView ignores them until it is selected.
      ReturnManager.getInstance(context).addObserver(this);

      return result;
   }

   @Override
   public void selected()
   {
      super.selected();

      // Redrawing on every selection makes the screen follow the stored fault state each time it
      // is shown.
      updateResultView();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      ReturnManager.getInstance(context).removeObserver(this);
   }

   // Returns early while not selected, so a result that arrives in the background shows only at
   // the next selected() call. A fault with isCallCentreFlow false gives the return-device screen,
   // and a fault with it true gives the call-centre screen. No fault gives the no-fault screen
   // whatever the flag says.
   private void updateResultView()
   {
      if (!isSelected())
      {
         return;
      }

      FaultCheckPrefs prefs = new FaultCheckPrefs(context);

      if (prefs.getFaultFound() && !context.getResources().getBoolean(R.bool.isCallCentreFlow)) //  RETURN DEVICE Flow
      {
         showReturnDeviceResult();
      }
      else if (prefs.getFaultFound() && context.getResources().getBoolean(R.bool.isCallCentreFlow))  //  Call Centre Flow
      {
         showCallCentreResult();
      }
      else //  NO FAULT FOUND Flow
      {
         showNoFaultResult();
      }
   }

   // Hides the reference line. The call-centre number is read from the Hub settings once to draw
   // the title and again on every tap, so the tap uses whatever number is set at that moment.
   private void showCallCentreResult()
   {
      AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULT_FOUND);

      if (referenceText != null)
      {
         referenceText.setVisibility(View.GONE);
      }

      if (actionButton != null)
      {
         actionButton.setText(R.string.fault_check__call_center_call);

         actionButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               String callCentreNo = Hub.getSettings(context).getCallCentreNo();

               // With no number the tap just moves on to the next part of the play. Otherwise it
               // opens the dialler, which pre-fills the number without placing the call; for
               // example, a number 0123 becomes the URI tel:0123.
               if (TextUtils.isEmpty(callCentreNo))
               {
                  getPlayer().nav().goNext();
               }
               else
               {
                  Intent intent = new Intent(Intent.ACTION_DIAL);
                  intent.setData(Uri.parse("tel:" + callCentreNo));
                  getActivity().startActivity(intent);
               }
            }
         });
      }

      if (icon != null)
      {
         icon.setImageResource(R.drawable.ic_device_return_circle);
      }

      if (titleText != null)
      {
         FaultCheckPrefs prefs = new FaultCheckPrefs(context);
         String callCentreNo = Hub.getSettings(context).getCallCentreNo();
         int themeColor = ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color, null);

         // The number is the first format argument and the return code the second. Without a
         // number, the title falls back to the return-authorisation text with the code alone. Both
         // go through MarkdownParser with the theme colour.
         if (!TextUtils.isEmpty(callCentreNo))
         {
            String formatString = String.format(context.getString(R.string.fault_check__fault_found_support_description_title), callCentreNo, prefs.getReturnCode());
            titleText.setText(new MarkdownParser().getSpannable(context, formatString, themeColor));
         }
         else
         {
            String formatString = String.format(context.getString(R.string.fault_check__return_authorisation), prefs.getReturnCode());
            titleText.setText(new MarkdownParser().getSpannable(context, formatString, themeColor));
         }
      }

      if (bodyText != null)
      {
         bodyText.setText(new MarkdownParser().getSpannable(context, R.string.fault_check__call_center_opening_hours));
         bodyText.setVisibility(View.VISIBLE);
      }
   }

   // The reference code appears only when shouldShowReferenceWhenNoFault is true and the layout
   // has the view; in every other case the line is hidden.
   private void showNoFaultResult()
   {
      AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.NO_FAULT_FOUND);

      if (context.getResources().getBoolean(R.bool.shouldShowReferenceWhenNoFault) && referenceText != null)
      {
         FaultCheckPrefs prefs = new FaultCheckPrefs(context);
         int themeColor = ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color, null);

         referenceText.setVisibility(View.VISIBLE);

         String formatString = String.format(context.getString(R.string.fault_check__no_fault_found_ref_code), prefs.getReturnCode());
         referenceText.setText(new MarkdownParser().getSpannable(context, formatString, themeColor));
      }
      else if (referenceText != null)
      {
         referenceText.setVisibility(View.GONE);
      }

      if (actionButton != null)
      {
         actionButton.setText(R.string.fault_check__view_recommendations);

         actionButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // Hands off to the recommendations feature through the Hub, tagging the launch as
               // coming from the fault check.
               Hub.getInstance(context).launch(RecommendationsFeature.ID, "INVOKED_BY_FAULT_CHECK");
            }
         });
      }

      if (icon != null)
      {
         icon.setImageResource(R.drawable.ic_tick_green);
      }

      if (titleText != null)
      {
         titleText.setText(context.getString(R.string.fault_check__no_fault_title));
      }

      if (bodyText != null)
      {
         bodyText.setText(new MarkdownParser().getSpannable(context, R.string.fault_check__no_fault_subtitle));
         bodyText.setVisibility(View.VISIBLE);
      }
   }

   private void showReturnDeviceResult()
   {
      AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.FAULT_FOUND);

      // Hidden here because only the no-fault branch ever shows the reference line.
      if (referenceText != null)
      {
         referenceText.setVisibility(View.GONE);
      }

      if (actionButton != null)
      {
         actionButton.setText(R.string.fault_check__return_device);

         actionButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // Starts the return flow in a new PlayerActivity rather than navigating inside the
               // current player.
               ReturnDevicePlay returnDevicePlay = new ReturnDevicePlay();
               PlayerActivity.run(context, returnDevicePlay.getPlay(context));
            }
         });
      }

      if (icon != null)
      {
         icon.setImageResource(R.drawable.ic_device_return_circle);
      }

      if (titleText != null)
      {
         titleText.setText(context.getString(R.string.fault_check__fault_found_title));
      }

      if (bodyText != null)
      {
         // Cleared so that body text from an earlier call-centre or no-fault draw does not remain;
         // the visibility is left as it was.
         bodyText.setText("");
      }
   }

   // The DTO is not read here. The redraw takes its values from FaultCheckPrefs, and it has no
   // effect unless the fragment is selected.
   @Override
   public void onSuccessReturnInfoQuery(ReturnInfoDTO returnInfoDTO)
   {
      if (progressDialog != null)
      {
         Log.d("CheckCompleteFrag", "dismissProgress");
         progressDialog.dismiss();
      }

      updateResultView();
   }

   // Failure does not redraw. It maps the Retrofit error kind to a default message and raises that
   // message as an IServiceFailEvent on FaultServicesController's events.
   @Override
   public void onFailureReturnInfoQuery(RetrofitError error)
   {
      if (progressDialog != null)
      {
         Log.d("CheckCompleteFrag", "dismissProgress");
         progressDialog.dismiss();
      }

      String msg = ErrorResponse.getDefaultErrorString(context, error.getKind());
      FaultServicesController.getEvents(context).raiseEvent(IServiceFailEvent.class, msg);
   }
}
