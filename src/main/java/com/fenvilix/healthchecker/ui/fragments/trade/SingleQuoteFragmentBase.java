/*
 * Shows a single trade-in quote inside a player flow. Subclasses supply the layout, texts, channel
 * type and action click, and this class chooses a display state and lays out the shared views for
 * it. When the fragment is selected it registers with TradeManager for quote callbacks and for the
 * local FETCHNEWQUOTE broadcast, shows progress while no quote outcome exists, and asks for new
 * quotes when the stored primary outcome is out of sync. checkForStoredTradeInfo reads the stored
 * outcome for this fragment's flow position, rebuilds tradeInfo from it and maps it to a State,
 * and setViews hides every view before showing the ones for that state. Quote callbacks,
 * permission results and the Google account check all lead back into that same path, and
 * unSelected or onDestroyView remove the registrations.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.notifications.NotificationScheduler;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.GoogleAccountCheck;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.outcome.TradeOutcomeUtils;
import com.fenvilix.healthchecker.ui.plays.ExpiredQuotePlay;
import com.fenvilix.healthchecker.upload.dto.Price;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.dto.TradeInfoResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

/**
 * Quote results arrive through the QuoteInfoInterface callbacks onTradeQuoteReceived and
 * onTradeQuoteFailed, but only while this instance is registered, which is between selected() and
 * unSelected().
 */
public abstract class SingleQuoteFragmentBase extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {
   private static final String TAG = "SingleQuoteFragmentBase";

   /**
    * Passed to startActivityForResult when the account check needs user action, and matched again
    * in onActivityResult to tell that result apart from any other.
    */
   private static final int GOOGLE_AUTH_REQUEST_CODE = 202;

   // UI components
   private TextView quoteIsWorthText;
   private TextView quoteTradeInInstructionsTitleText;
   private TextView quoteTradeInInstructionsBodyText;
   private TextView quoteTradeInValueText;
   private TextView quoteTradeIdText;
   private TextView quoteValidUntilText;
   private AppCompatButton quoteAction;
   private TextView secondQuoteAction;
   private TextView quoteNavigationText;
   private TextView centeredMessage;
   private View tradeUpperLine;
   private View tradeLowerLine;
   /**
    * Some layouts may not contain this view, so every use of it checks for null first.
    */
   private TextView finaliseTradeText;
   private TextView quoteTradeInValueDescription;

   // UI variables
   private int instructionsTitleOriginalColor;
   /**
    * The original colour is read in onCreateView before any state changes it, so hideAll can
    * restore it after a warning state has painted the title with the accent colour.
    */
   private int instructionsTitleAccentColor;

   /**
    * Rebuilt by checkForStoredTradeInfo from the stored outcome and left null until a quote or a
    * failed outcome has been read. showPrice, showTradeId and the warning states read it and
    * expect it to be set.
    */
   protected TradeInfo tradeInfo;
   /**
    * Keeps showProgressDialog from adding a second progress dialog while one is already on screen.
    * hideProgress resets it.
    */
   private boolean progressShowing = false;
   private Snackbar snackbar;
   /**
    * Set by onRequestPermissionsResult when the accounts permission is denied and no rationale may
    * be shown. The NOACCOUNTSPERMISSION state then shows the PermissionHelper snackbar instead of
    * the prompt that asks for the permission.
    */
   private boolean noAccountsPermissionsDontAskAgain = false;
   /**
    * Static, so it is shared by every instance of the class. checkForStoredTradeInfo reads the
    * persisted flag in DiagnosticsSettingsAdapter, not this field.
    */
   private static boolean oreoAccountCheckComplete;
   /**
    * A one-shot flag. The LOCKPINENABLED and GOOGLENOTSIGNEDOUT states set it when the
    * showZeroForGoogleSignedInOrPinLock resource is true, and the next showPrice call reads it,
    * shows a price of "0" and clears it.
    */
   private boolean isGoggleSignedInOrPinLockEnabled = false;
   /**
    * Read from the "FlowPosition" argument. 1 selects the primary outcome and 2 the secondary one.
    * It stays -1 when the argument is missing.
    */
   private int flowPosition = -1;

   /**
    * Registered in selected() and unregistered in unSelected() and onDestroyView(). A
    * FETCHNEWQUOTE broadcast marks the stored quote as stale and shows progress until a quote
    * callback arrives.
    */
   private BroadcastReceiver fetchNewQuoteMessage = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The receiver can still be registered while another page is selected, so it does nothing
         // unless this fragment is the selected one.
         if (!intent.getAction().equalsIgnoreCase("FETCHNEWQUOTE") || !isSelected()) {
            return;
         }
         // Writes "FALSE" into the primary outcome's in-sync value and stores it. selected() asks
         // for new quotes whenever TradeOutcomeUtils.isInSync reports the primary outcome as out
         // of sync.
         final Outcome o = TradeManager.getInstance(context).getPrimaryOutcome();
         if (o != null) {
            o.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
            OutcomeEvent.storeOutcome(context, o);
         }
         // The progress dialog stays up until onTradeQuoteReceived or onTradeQuoteFailed hides it.
         showProgressDialog();
      }
   };

   /**
    * Body text shown under the instructions title in the ELIGIBLE state. An empty string hides the
    * body view.
    */
   abstract String getTradeInInstructions();

   /**
    * Parses the stored provider JSON, finds the provider whose name equals the stored provider id,
    * then scans its channels for the type returned by getChannelType. It returns "" when no
    * provider matches. The type filter ignores case, but the switch compares exactly, so only
    * "ONLINE" (punch-out URL) and "RETAIL" (store locator URL) give a value. For example, "online"
    * passes the filter but lands in the default branch and gives "". The loop does not stop at the
    * first match, so the last matching channel decides the result.
    */
   protected String getActionURL() {
      String result = "";

      DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
      String tradeProviderId = diagnosticsSettingsAdapter.getTradeProviderId();
      Gson g = new Gson();
      ProviderList providerList = g.fromJson(diagnosticsSettingsAdapter.getTradeProviders(), ProviderList.class);
      ProviderDto selectedProvider = null;

      for (final ProviderDto l : providerList.getData()) {
         if (l.getName().equals(tradeProviderId)) {
            selectedProvider = l;
            break;
         }
      }
      if (selectedProvider == null) {
         return result;
      }

      for (final ChannelDto channelDto : selectedProvider.getChannels()) {
         if (!channelDto.getType().equalsIgnoreCase(getChannelType())) {
            continue;
         }

         switch (getChannelType()) {
            case "ONLINE": {
               result = channelDto.getPunchOutUrl();
               break;
            }

            case "RETAIL": {
               result = channelDto.getStoreLocatorUrl();
               break;
            }

            default: {
               result = "";
               break;
            }
         }
      }

      return result;
   }

   /**
    * The channel type that getActionURL matches against the selected provider's channels. It must
    * be exactly "ONLINE" or "RETAIL" to produce a URL.
    */
   abstract String getChannelType();

   /**
    * Label for the button that calls onActionLinkClicked.
    */
   abstract String getActionString();

   /**
    * The action buttons are shown only when getActionURL returns a non-empty URL. Each call parses
    * the provider JSON again.
    */
   private boolean hasAction() {
      return !TextUtils.isEmpty(getActionURL());
   }

   /**
    * Format string with one argument slot, which showTradeId fills with tradeInfo.quoteId.
    */
   abstract String getTradeIDString();

   /**
    * Does nothing when the fragment is detached, because it needs the activity's fragment manager.
    */
   private void showProgressDialog() {
      if (!isAdded()) {
         return;
      }
      if (!progressShowing) {
         progressShowing = true;
         ProgressModalDialog.add(getString(R.string.health_checker__retrieving_quote), getActivity().getSupportFragmentManager());
      }
   }

   /**
    * Removes the dialog without checking progressShowing, then clears the flag so the next
    * showProgressDialog adds a new one.
    */
   private void hideProgress() {
      if (!isAdded()) {
         return;
      }
      ProgressModalDialog.remove(getActivity().getSupportFragmentManager());
      progressShowing = false;
   }

   /**
    * Get the layout for this class
    *
    * @return Layout resource
    */
   abstract int getQuoteLayout();

   /**
    * Creates the view for this screen
    *
    * @param inflater           inflater
    * @param container          view holder
    * @param savedInstanceState previous instance state
    * @return new view
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The layout comes from the subclass, but it must contain every view id looked up below.
      // finaliseTradeText is the only one that may be missing.
      final View view = inflater.inflate(this.getQuoteLayout(), container, false);
      // getArguments() must not be null here. A missing "FlowPosition" key leaves the position at
      // -1.
      flowPosition = getArguments().getInt("FlowPosition", -1);

      // Reference all UI components.
      this.quoteIsWorthText = view.findViewById(R.id.quoteIsWorthText);
      this.quoteTradeInValueText = view.findViewById(R.id.quoteTradeInValueText);
      this.quoteTradeIdText = view.findViewById(R.id.quoteTradeIdText);
      this.quoteValidUntilText = view.findViewById(R.id.quoteValidUntilText);
      this.quoteTradeInValueDescription = view.findViewById(R.id.quoteTradeInValueDescription);
      this.quoteTradeInInstructionsTitleText = view.findViewById(R.id.quoteTradeInInstructionsTitleText);
      // Captured before hideAll or any state changes the title colour.
      this.instructionsTitleOriginalColor = this.quoteTradeInInstructionsTitleText.getCurrentTextColor();
      // Applied to the instructions title by the LOCKPINENABLED, GOOGLENOTSIGNEDOUT and
      // GOOGLEACCOUNTACCESS states.
      this.instructionsTitleAccentColor = getResources().getColor(R.color.tradein_instructions_text_color);
      this.quoteTradeInInstructionsBodyText = view.findViewById(R.id.quoteTradeInInstructionsBodyText);
      this.quoteAction = view.findViewById(R.id.quoteAction);
      this.secondQuoteAction = view.findViewById(R.id.secondQuoteAction);
      this.quoteNavigationText = view.findViewById(R.id.quoteNavigationText);
      this.tradeUpperLine = view.findViewById(R.id.tradeUpperLine);
      this.tradeLowerLine = view.findViewById(R.id.tradeLowerLine);
      this.centeredMessage = view.findViewById(R.id.centeredMessage);
      this.finaliseTradeText = view.findViewById(R.id.finaliseTradeText);
      // The view starts fully hidden. The first state is chosen later by onResume or by a quote
      // callback.
      hideAll();

      return view;
   }


   /**
    * Chooses the display state from stored data and passes it to setViews. The checks run in a
    * fixed order: expiry first, then a zero quote, then a secured lock screen with the PIN check
    * enabled, then a Google account still signed in, and finally, on API 26 and above, the
    * persisted account-access check. For example, a stored quote of "0" gives ZEROVALUE even on a
    * locked device. A quote of "150" on a secured device with the PIN check enabled gives
    * LOCKPINENABLED.
    */
   private void checkForStoredTradeInfo() {
      //retrieve previous Quotes.

      State currentState;
      final DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

      // Starts from the primary outcome, so with an undefined flow position the primary outcome is
      // still the one read.
      Outcome outcome = TradeManager.getInstance(context).getPrimaryOutcome();

      switch (flowPosition) {
         case 1: {
            outcome = TradeManager.getInstance(context).getPrimaryOutcome();
            break;
         }
         case 2: {
            outcome = TradeManager.getInstance(context).getSecondaryOutcome();
            break;
         }
         default: {
            Log.e(TAG, "flowPosition CANNOT be UNDEFINED, when using this Fragment, pass in the flowPosition as a parameter on creation.");
            currentState = State.INELIGIBLE_QUOTE;
            break;
         }
      }
      // hasQuoteValue decides whether tradeInfo is built from the outcome or whether one of the
      // no-quote states (INELIGIBLE_QUOTE or START) is chosen.
      boolean hasQuote = TradeManager.getInstance(context).hasQuoteValue();
      if (hasQuote) {
         //check for expired quote.
         if (TradeOutcomeUtils.isExpired(outcome)) {
            currentState = State.EXPIRED;
         } else {
            // tradeInfo is rebuilt from the outcome's stored values on every call, so it always
            // reflects the latest stored quote.
            tradeInfo = new TradeInfo();

            final Price pr = new Price();
            pr.setCurrencyCode((String) outcome.getValue("CURRENCY_CODE"));
            if (outcome.getValue("EXPIRY") != null) {
               final Date date = (Date) outcome.getValue("EXPIRY");
               pr.setExpiryDate(date);
            }
            pr.setQuotedValue((String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
            tradeInfo.price = pr;
            tradeInfo.setFlowType((String) outcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
            tradeInfo.setPunchOut((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
            tradeInfo.setPunchOutType((String) outcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
            tradeInfo.setStoreLocator((String) outcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
            // Eligibility is kept as the string "TRUE" or "FALSE", not as a boolean.
            tradeInfo.eligible = "TRUE";
            tradeInfo.quoteId = (String) outcome.getValue("QUOTEID");

            // ELIGIBLE is the default for a valid quote. The checks below can replace it with a
            // warning state.
            currentState = State.ELIGIBLE;
            //Check for a 0 value after passing the quote expired condition.
            if(Double.parseDouble(tradeInfo.getPrice().getQuotedValue()) == 0){
               currentState = State.ZEROVALUE;
            } else {
               final UsageSummaryManager usageSummaryManager = new UsageSummaryManager();
               // Both conditions must hold: a secured lock screen alone, or the PIN-check setting
               // alone, leaves the state as it is.
               if (usageSummaryManager.isLockScreenSecured(context) && settingsAdapter.isPinCheckEnabled()) {
                  currentState = State.LOCKPINENABLED;
               } else if (!UsageSummaryManager.isGoogleSignedOut(context)) {
                  if (PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                     currentState = State.GOOGLENOTSIGNEDOUT;
                  } else {
                     currentState = State.NOACCOUNTSPERMISSION;
                  }
               } else if (Build.VERSION.SDK_INT >= 26) {
                  boolean complete = new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete();
                  if (!complete) {
                     currentState = State.GOOGLEACCOUNTACCESS;
                  }
               }
            }
         }

      } else {
         // With no quote value, a FAIL outcome means the device is ineligible. Anything else means
         // the quote is still pending, which gives START.
         if (outcome != null && outcome.state == Outcome.State.FAIL) {
            tradeInfo = new TradeInfo();
            tradeInfo.eligible = "FALSE";
            currentState = State.INELIGIBLE_QUOTE;
         } else {
            currentState = State.START;
         }
      }
      setViews(currentState);
   }

   /**
    * Registers the quote listener and the receiver before requesting quotes, so the results of
    * that request reach this fragment.
    */
   @Override
   public void selected() {
      //Register quote listener.
      TradeManager.getInstance(context).registerQuoteInfo(this);
      LocalBroadcastManager.getInstance(context).registerReceiver(fetchNewQuoteMessage, new IntentFilter("FETCHNEWQUOTE"));
      //Show progress while there is no quote yet.
      if (!TradeManager.getInstance(context).isQuoteOutcome()) {
         showProgressDialog();
         hideAll();
      }

      final Outcome o = TradeManager.getInstance(context).getPrimaryOutcome();

      //Request new quotes when the stored one is out of sync.
      if (o != null && !TradeOutcomeUtils.isInSync(o)) {
         TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
      }
      super.selected();
      // onResume runs checkForStoredTradeInfo when this page is selected, so the stored state is
      // drawn right away.
      onResume();
   }

   /**
    * Runs only on API 26 and above. On success it persists the completed flag and runs
    * checkForStoredTradeInfo again, which then no longer gives GOOGLEACCOUNTACCESS. A recoverable
    * error launches the system prompt and its result arrives in onActivityResult. A failure is
    * only logged, and the screen keeps its current state.
    */
   private void initiateOreoAccountCheck() {
      if (Build.VERSION.SDK_INT >= 26) {
         GoogleAccountCheck.startCheck(getActivity(), new GoogleAccountCheck.CheckHandler() {
            @Override
            public void onSuccess() {
               oreoAccountCheckComplete = true;
               DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
               diagnosticsSettingsAdapter.setOreoAccountCheckComplete(true);
               checkForStoredTradeInfo();
            }

            @Override
            public void onRecoverableException(UserRecoverableAuthException exception) {
               Log.d(TAG, "GoogleAccountCheck onRecoverableException().");
               //Launch the required UI for the result.
               startActivityForResult(exception.getIntent(), GOOGLE_AUTH_REQUEST_CODE);
            }

            @Override
            public void onFailure() {
               Log.e(TAG, "Google auth check failed");
            }
         });
      }
   }

   /**
    * RESULT_OK runs the account check again. RESULT_CANCELED persists false, so
    * GOOGLEACCOUNTACCESS is shown again on the next state check.
    */
   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == GOOGLE_AUTH_REQUEST_CODE) {
         //User decision
         if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "User accepted Play Services Auth Request.");
            initiateOreoAccountCheck();
         }
         else if (resultCode == Activity.RESULT_CANCELED) {
            Log.w(TAG, "User Cancelled Play Services Auth Request.");
            oreoAccountCheckComplete = false;
            DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
            diagnosticsSettingsAdapter.setOreoAccountCheckComplete(false);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Sends the notification analytics event once and then removes the extra, so later resumes
      // of the same activity do not send it again.
      if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("NOTIFICATION_SENT")) {
         AnalyticsSender.sendEventWithTradeProvider(context, HealthAnalyticsEvent.NOTIFICATION_WITH_QUOTE_SELECTED);
         getActivity().getIntent().removeExtra("NOTIFICATION_SENT");
      }

      // Only the selected page re-reads the stored quote. Other pages wait for selected().
      if (isSelected()) {
         checkForStoredTradeInfo();
      }
   }

   /**
    * Also unregistered in unSelected(), so the receiver cannot outlive the view.
    */
   @Override
   public void onDestroyView() {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(fetchNewQuoteMessage);
      super.onDestroyView();
   }

   /**
    * Handler for the action link
    *
    * @param v clicked view
    */
   abstract void onActionLinkClicked(View v);

   /**
    * Show option to navigate to the Summary play
    */
   private void showViewSummaryText() {
      // hideAll clears this text but leaves the click listener in place, so every state that wants
      // the link sets it again through this method.
      quoteNavigationText.setText(context.getString(R.string.health_checker__view_summary));
      quoteNavigationText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Builds a one-part play with TradeResultFragment in portrait with a back action,
            // starts it, then sends the summary analytics event.
            PlayBuilder builder = new PlayBuilder();

            builder.addPart(PartBuilder.Builder()
               .fragment(TradeResultFragment.class, DeviceHealthFeature.ID + "/TradeResult")
               .title(context.getString(R.string.health_checker__diagnostics_summary))
               .actionBarBack(true)
               .orientation(Orientation.Portrait)
               .transition(PagerTransition.Standard).build());
            PlayerActivity.run(context, builder.build());

            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
         }
      });
   }

   /**
    * Shows the trade id with the id itself highlighted
    */
   private void showTradeId() {
      // Requires a non-null quoteId that appears in the formatted text. The ELIGIBLE state checks
      // for null before calling this method.
      quoteTradeIdText.setVisibility(View.VISIBLE);
      final String text = String.format(getTradeIDString(), tradeInfo.quoteId);
      Spannable textSpannable = new SpannableString(text);
      // Colours and bolds the first occurrence of the id. For example, with the format "Trade ID:
      // %s" and the id "AB12", the text is "Trade ID: AB12" and the spans cover characters 10 to
      // 14.
      textSpannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.trade_id_text_color, null)),
         text.indexOf(tradeInfo.quoteId),
         text.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      textSpannable.setSpan(new StyleSpan(Typeface.BOLD),
         text.indexOf(tradeInfo.quoteId),
         text.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
         Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      updateFontSizeAndEmbolden(text, textSpannable);

      quoteTradeIdText.setText(textSpannable);
      tradeUpperLine.setVisibility(View.VISIBLE);
      tradeLowerLine.setVisibility(View.VISIBLE);
   }

   /**
    * Applies only when that string resource contains "hasta". It bolds the text before the id and
    * enlarges it by 1.1 times, from index 0 to one before the id's start. In "Trade ID: AB12" that
    * covers "Trade ID:" and leaves out the space before the id.
    */
   private void updateFontSizeAndEmbolden(String tradeString, Spannable spannable) {
      String es = context.getResources().getString(R.string.health_checker__device_with_operator_worth_up_to_with_third_argument);
      if (!TextUtils.isEmpty(es) && es.contains("hasta")) {
         spannable.setSpan(new StyleSpan(Typeface.BOLD),
            0,
            tradeString.indexOf(tradeInfo.quoteId) - 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
         spannable.setSpan(new RelativeSizeSpan(1.1f),
            0,
            tradeString.indexOf(tradeInfo.quoteId) - 1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      }
   }

   /**
    * Show the quoted price and where it applies
    */
   private void showPrice() {
      // When the one-shot flag is set, it shows "0" in the quote's currency instead of the quoted
      // value and clears the flag. The flag must be set before this call.
      this.quoteTradeInValueText.setVisibility(View.VISIBLE);
      if (isGoggleSignedInOrPinLockEnabled) {
         quoteTradeInValueText.setText(TradeOutcomeUtils.getStyledPrice(context, "0", tradeInfo.getPrice().getCurrencyCode()));
         isGoggleSignedInOrPinLockEnabled = false;
      }
      else {
         quoteTradeInValueText.setText(TradeOutcomeUtils.getStyledPrice(context, tradeInfo.getPrice().getQuotedValue(), tradeInfo.getPrice().getCurrencyCode()));
      }

      quoteIsWorthText.setText(context.getString(R.string.health_checker__tradein_value));
      this.quoteIsWorthText.setVisibility(View.VISIBLE);
      this.quoteTradeInValueDescription.setVisibility(View.VISIBLE);
      // The flow type must be non-null. "RETAIL" in any case selects the in-store description, and
      // any other value selects the online description.
      if(tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")){
         quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
      }
      else{
         quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
      }
   }

   /**
    * Show the date when the quote is valid
    */
   private void showValidUntil() {
      // Formats the expiry with the default locale's default date and time pattern in the device
      // time zone. If formatting throws, the "valid until" line is still shown, with an empty
      // date. When there is no expiry date, the line is hidden.
      String formattedDate = "";
      if (tradeInfo.getPrice().getExpiryDate() != null) {
         try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(new SimpleDateFormat().toLocalizedPattern(), Locale.getDefault());
            TimeZone tz = TimeZone.getDefault();
            simpleDateFormat.setTimeZone(tz);
            formattedDate = simpleDateFormat.format(tradeInfo.getPrice().getExpiryDate());
         } catch (Exception e) {
            e.printStackTrace();
         }
         quoteValidUntilText.setText(String.format(context.getString(R.string.health_checker__valid_until), formattedDate));
         quoteValidUntilText.setVisibility(View.VISIBLE);
      } else {
         quoteValidUntilText.setVisibility(View.GONE);
      }
   }

   /**
    * Defaults to true when no provider matches the stored id. Otherwise it returns that provider's
    * displayTradeId. In the ELIGIBLE state it controls whether the trade id and expiry lines are
    * shown.
    */
   private boolean shouldDisplayTradeIn() {
      final DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
      final String providerId = settingsAdapter.getTradeProviderId();
      boolean result = true;
      final Gson g = new Gson();
      final ProviderList l = g.fromJson(settingsAdapter.getTradeProviders(), ProviderList.class);
      for (ProviderDto dto : l.getData()) {
         if (dto.getName().equals(providerId)) {
            result = dto.getDisplayTradeId();
            break;
         }
      }
      Log.d(TAG, "displayTradeIn: " + result);
      return result;
   }

   /**
    * Show a line below the quote
    */
   private void showLowerLine() {
      tradeLowerLine.setVisibility(View.VISIBLE);
   }

   /**
    * Show a line above the quote
    */
   private void showUpperLine() {
      tradeUpperLine.setVisibility(View.VISIBLE);
   }

   /**
    * Shows the button for the given action
    *
    * @param action Action to take
    */
   private void showActionButton(String action) {
      // Sets only the text and visibility. The caller attaches the click listener, so a listener
      // set by an earlier state stays until a later state replaces it.
      this.quoteAction.setText(action);
      this.quoteAction.setVisibility(View.VISIBLE);
   }

   private void showSecondActionButton(String action) {
      this.secondQuoteAction.setText(action);
      this.secondQuoteAction.setVisibility(View.VISIBLE);
   }

   /**
    * Show optional instructions above action button
    *
    * @param instructions Instructions to show
    */
   private void showTradeInInstructions(String instructions) {
      // The caller sets the title text. Only the body is hidden when the instructions are empty.
      this.quoteTradeInInstructionsTitleText.setVisibility(View.VISIBLE);

      if (instructions.equalsIgnoreCase("")) {
         quoteTradeInInstructionsBodyText.setText("");
         quoteTradeInInstructionsBodyText.setVisibility(View.GONE);
      } else {
         quoteTradeInInstructionsBodyText.setText(instructions);
         quoteTradeInInstructionsBodyText.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Hides all of the quotes UI, for the inital quote loading state etc
    */
   private void hideAll() {
      // Every setViews call starts here. The title colour is reset because the warning states
      // change it.
      this.quoteTradeInInstructionsTitleText.setVisibility(View.GONE);
      this.quoteTradeInInstructionsTitleText.setTextColor(this.instructionsTitleOriginalColor);
      this.quoteTradeInInstructionsBodyText.setVisibility(View.GONE);
      this.quoteIsWorthText.setVisibility(View.GONE);
      this.quoteTradeInValueText.setVisibility(View.GONE);
      this.quoteTradeIdText.setVisibility(View.GONE);
      this.quoteValidUntilText.setVisibility(View.GONE);
      this.quoteAction.setVisibility(View.GONE);
      this.secondQuoteAction.setVisibility(View.GONE);
      this.tradeUpperLine.setVisibility(View.GONE);
      this.tradeLowerLine.setVisibility(View.GONE);
      // The navigation link is cleared rather than hidden, and showViewSummaryText fills it again.
      this.quoteNavigationText.setText("");
      this.centeredMessage.setVisibility(View.GONE);
      this.quoteTradeInValueDescription.setVisibility(View.GONE);

      if(finaliseTradeText != null) {
         finaliseTradeText.setVisibility(View.GONE);
      }
   }

   /**
    * Launch to system security settings
    */
   private void showSecuritySettings() {
      // Opened by the main button in the LOCKPINENABLED state.
      Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
      startActivity(intent);
   }

   /**
    * Show a large centered message rendered from markdown
    *
    * @param message Message to show
    */
   private void showCenteredMessage(String message) {
      this.centeredMessage.setVisibility(View.VISIBLE);
      int color = ResourcesCompat.getColor(getResources(), R.color.styled_status_text_color, null);
      // The markdown is turned into HTML with the status colour, then into styled text by
      // Html.fromHtml.
      String styledMarkdown = new MarkdownParser().getHTMLFromMarkdown(message, color);
      this.centeredMessage.setText(Html.fromHtml(styledMarkdown));
   }

   /**
    * Launch to system account settings
    */
   private void showAccountSettings() {
      // Opened by the main button in the GOOGLENOTSIGNEDOUT state.
      Intent intent = new Intent("android.settings.SYNC_SETTINGS");
      startActivity(intent);
   }

   /**
    * Set views based on the quote state
    *
    * @param state quote state to show
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void setViews(State state) {
      // Quote callbacks and account-check results can arrive after the fragment is detached. In
      // that case nothing is drawn.
      if (!isAdded()) {
         return;
      }

      // Each state starts from a blank screen, so only the views shown below are visible.
      hideAll();

      switch (state) {
         case START:
            showViewSummaryText();
            // START only shows progress. A quote callback later hides it and picks a new state.
            showProgressDialog();
            break;
         case ELIGIBLE:

            // The price is shown only once TradeManager has a quote outcome.
            if(TradeManager.getInstance(context).isQuoteOutcome()) {
               showPrice();
            }
            // The provider setting decides between showing the id and expiry, or only the lower
            // line.
            if (this.shouldDisplayTradeIn()) {
               if (this.tradeInfo.quoteId != null) {
                  showTradeId();
               }

               showValidUntil();
            } else {
               this.quoteValidUntilText.setVisibility(View.GONE);
               this.tradeLowerLine.setVisibility(View.VISIBLE);
            }

            showTradeInInstructions(this.getTradeInInstructions());

            // Without an action URL no button is shown, and the body text is the only instruction.
            if (hasAction()) {
               showActionButton(getActionString());

               quoteAction.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     onActionLinkClicked(v);
                  }
               });
            }

            //Updating the text on the proper view
            String instructions = context.getString(R.string.health_checker__finalise_trade);
            Spannable tradeSpannable = new SpannableString(instructions);
            // When the finalise text contains "Id de Canje", that phrase is bolded in the title.
            if (instructions.contains("Id de Canje")) {
               tradeSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                  instructions.indexOf("Id de Canje"),
                  instructions.indexOf("Id de Canje") + "Id de Canje".length(),
                  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
               quoteTradeInInstructionsTitleText.setText(tradeSpannable);
            } else {
               quoteTradeInInstructionsTitleText.setText(instructions);
            }
            if(finaliseTradeText != null) {
               // INVISIBLE keeps the view's space in the layout, while the warning states show the
               // view.
               finaliseTradeText.setVisibility(View.INVISIBLE);
            }
            showViewSummaryText();

            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
            break;
         case INELIGIBLE_QUOTE:
            showViewSummaryText();
            // The ineligible message is rendered from markdown as a large centred text.
            showCenteredMessage(context.getString(R.string.health_checker__tradein_ineligible_mdown));
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
            break;
         case ZEROVALUE:
            showViewSummaryText();
            showCenteredMessage(context.getString(R.string.health_checker__advice_zero_valuation));
            break;
         case LOCKPINENABLED:

            // The flag is set before showPrice, which reads and clears it.
            if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock)) {
               isGoggleSignedInOrPinLockEnabled = true;
            }
            showPrice();
            if(finaliseTradeText != null) {
               finaliseTradeText.setVisibility(View.VISIBLE);
            }
            quoteTradeInInstructionsTitleText.setText(context.getString(R.string.health_checker__device_locked_title));
            quoteTradeInInstructionsTitleText.setTextColor(this.instructionsTitleAccentColor);
            showTradeInInstructions(context.getString(R.string.health_checker__device_locked_advice));
            showUpperLine();
            showActionButton(context.getString(R.string.health_checker__link_to_settings));
            // The provider's action is offered as a second button only for a RETAIL flow with an
            // action URL.
            if (hasAction() && tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
               showSecondActionButton(getActionString());
               secondQuoteAction.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     onActionLinkClicked(v);
                  }
               });
            }

            // The main button opens the security settings, not the provider action.
            quoteAction.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  showSecuritySettings();
               }
            });
            showViewSummaryText();

            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
            break;
         case GOOGLENOTSIGNEDOUT:
            // Uses the same zero-price rule as LOCKPINENABLED, and the flag must be set before
            // showPrice.
            if (context.getResources().getBoolean(R.bool.showZeroForGoogleSignedInOrPinLock)) {
               isGoggleSignedInOrPinLockEnabled = true;
            }
            showPrice();
            if(finaliseTradeText != null) {
               finaliseTradeText.setVisibility(View.VISIBLE);
            }
            quoteTradeInInstructionsTitleText.setText(context.getString(R.string.health_checker__google_sign_out));
            quoteTradeInInstructionsTitleText.setTextColor(this.instructionsTitleAccentColor);
            showTradeInInstructions(context.getString(R.string.health_checker__google_sign_out_explanation));
            showUpperLine();
            showActionButton(context.getString(R.string.health_checker__link_to_settings));
            if (hasAction() && tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
               showSecondActionButton(getActionString());
               secondQuoteAction.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     onActionLinkClicked(v);
                  }
               });
            }

            // The main button opens the account sync settings.
            quoteAction.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  showAccountSettings();
               }
            });
            showViewSummaryText();
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
            break;
         case NOACCOUNTSPERMISSION:
            showPrice();
            showUpperLine();
            showViewSummaryText();

            // After a permanent denial, a tap on the PermissionHelper snackbar dismisses it.
            if (noAccountsPermissionsDontAskAgain) {
               snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.ACCOUNTS);
               snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
               snackbar.getView().setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     snackbar.dismiss();
                  }
               });

            } else {
               // Indefinite snackbar. OK requests the accounts permission, or runs the state check
               // again if the permission has already been granted. The snackbar field keeps a
               // reference so unSelected can dismiss it.
               snackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content), context.getString(R.string.health_checker__no_accounts_permission_text), Snackbar.LENGTH_INDEFINITE);
               snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
               View view = snackbar.getView();
               TextView textView = view.findViewById(android.support.design.R.id.snackbar_text);
               if (textView != null) {
                  // Up to five lines, so the whole permission explanation fits.
                  textView.setMaxLines(5);  // show multiple line
               }
               snackbar.setAction(getActivity().getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     if (!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                        PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.ACCOUNTS});
                     } else {
                        checkForStoredTradeInfo();
                     }
                  }
               })
                  .show();
            }

            break;
         case GOOGLEACCOUNTACCESS:
            showPrice();
            if(finaliseTradeText != null) {
               finaliseTradeText.setVisibility(View.VISIBLE);
            }
            quoteTradeInInstructionsTitleText.setText(context.getString(R.string.trade_in__accounts_auth_title));
            quoteTradeInInstructionsTitleText.setTextColor(this.instructionsTitleAccentColor);
            showTradeInInstructions(context.getString(R.string.trade_in__accounts_auth_description));
            showUpperLine();
            showActionButton(context.getString(R.string.trade_in__allow_account_access));
            if (hasAction() && tradeInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
               showSecondActionButton(getActionString());
               secondQuoteAction.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     onActionLinkClicked(v);
                  }
               });
            }

            // The main button starts the Google account check, whose success draws the screen
            // again.
            quoteAction.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  initiateOreoAccountCheck();
               }
            });
            showViewSummaryText();
            break;
         case EXPIRED:
            // Replaces the current play, so the user leaves this quote screen.
            getPlayer().nav().replace(new ExpiredQuotePlay().getPlay(context));
            break;
         case SERVERTIMEOUT:
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
            // Both server states and the no-internet state show the same retry dialog. Only the
            // message and the analytics event differ.
            showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
            break;
         case SERVERERROR:
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SERVER_ERROR_QUOTE);
            showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
            break;
         case NOINTERNET:
            showRetryDialog(context.getString(R.string.health_checker__connection_failure));
            break;
         default:
            break;
      }
   }

   /**
    * The dialog cannot be cancelled. Retry requests quotes again with the session's trade info,
    * and the results come back through the quote callbacks. Cancel shuts down the player.
    */
   private void showRetryDialog(String message) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
         .setMessage(message)
         .setCancelable(false)
         .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
            }
         })
         .setNegativeButton(context.getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               getPlayer().nav().shutDown();
            }
         });

      final AlertDialog alertDialog = builder.create();
      alertDialog.show();
   }

   /**
    * A granted permission returns no rationale, so it starts the account check. A denial with no
    * rationale marks the permission as denied for good. A plain first denial returns a rationale
    * and changes nothing.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
               if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                  initiateOreoAccountCheck();
               }
               else {
                  noAccountsPermissionsDontAskAgain = true;
               }
            }
         }
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onTradeQuoteReceived(TradeInfoResults results) {
      // The dialog is removed only on the selected page. A progress dialog shown by another page
      // is left alone.
      if (isSelected()) {
         hideProgress();
      }
      //Schedule the notification
      NotificationScheduler ns = new NotificationScheduler(context);
      // A notification is scheduled after every quote response, whether it succeeded or failed.
      ns.scheduleNotification();
      //No Need to get info from the TradeInfoResults
      if (results.getResults().isEmpty()) {
         setViews(State.SERVERERROR);
      } else {
         Log.d(TAG, "refresh view from onQuoteReceived");
         checkForStoredTradeInfo();
      }
   }


   @Override
   public void onTradeQuoteFailed(RetrofitError error) {
      if (isSelected()) {
         hideProgress();
      }
      //Schedule the notification
      NotificationScheduler ns = new NotificationScheduler(context);
      ns.scheduleNotification();
      try {
         // A NETWORK error whose message is "timeout" (any case) gives SERVERTIMEOUT, and any
         // other network error gives NOINTERNET. Every other kind gives SERVERERROR and is
         // reported to analytics.
         if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            if (error.getMessage().equalsIgnoreCase("timeout")) {
               setViews(State.SERVERTIMEOUT);
            } else {
               setViews(State.NOINTERNET);
            }
         } else {
            setViews(State.SERVERERROR);
            AnalyticsTracker.sendException(context, "Quotation Failure", "", error);
         }
      } catch (Throwable throwable) {

         // Anything thrown while classifying the error, such as a null message, also gives
         // SERVERERROR.
         setViews(State.SERVERERROR);
      }
   }
   @Override
   public void unSelected() {
      // Undoes what selected() set up and dismisses any permission snackbar, so nothing from this
      // page stays on screen.
      super.unSelected();
      LocalBroadcastManager.getInstance(context).unregisterReceiver(fetchNewQuoteMessage);
      //Unregister quote listener
      TradeManager.getInstance(context).unregisterQuoteInfo(this);
      if (snackbar != null) {
         snackbar.dismiss();
      }

   }

   /**
    * checkForStoredTradeInfo produces the stored-quote states, from START to GOOGLEACCOUNTACCESS
    * plus EXPIRED and NOACCOUNTSPERMISSION. onTradeQuoteReceived and onTradeQuoteFailed produce
    * SERVERERROR, SERVERTIMEOUT and NOINTERNET. setViews maps each state to its views.
    */
   protected enum State {
      START,
      ELIGIBLE,
      INELIGIBLE_QUOTE,
      ZEROVALUE,
      LOCKPINENABLED,
      GOOGLENOTSIGNEDOUT,
      GOOGLEACCOUNTACCESS,
      EXPIRED,
      SERVERERROR,
      SERVERTIMEOUT,
      NOINTERNET,
      NOACCOUNTSPERMISSION
   }

}
