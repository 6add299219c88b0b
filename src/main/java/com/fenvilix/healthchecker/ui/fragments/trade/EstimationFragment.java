/*
 * Shows a trade-in price estimate for the device and drives the steps needed to get one. When the
 * page is selected it registers with TradeManager, listens for a tests-complete broadcast and
 * makes sure an IMEI is cached, asking for phone and location permissions if it is not. checkState
 * then either rebuilds the primary and secondary TradeInfo from outcomes TradeManager already
 * holds, or starts a TradeWS request through getEstimation. The results and failures that come
 * back through the interface callbacks, along with the checkState branches, all go through
 * setViewState, which toggles the price views, the progress modal and the retry dialogs. selected
 * and unSelected must run in pairs, because selected registers a receiver and a listener that only
 * unSelected removes.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.notifications.NotificationScheduler;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.outcome.TradeOutcomeUtils;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.ui.plays.trade.EstimateIneligiblePlay;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Price;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.Date;

import retrofit.RetrofitError;

/**
 * The two interface callbacks, onTradeEstimateReceived and onTradeEstimationFailed, handle
 * estimate results and failures; the fragment registers itself through registerEstimateInfo so
 * they can reach it.
 */
public class EstimationFragment extends PlayerBaseFragment implements TradeManager.EstimateInfoInterface
{
    private static final String TAG = "EstimationFragment";

    /**
     * The primary entry is the only channel or the channel at position 0; the secondary entry is
     * the channel at position 1. checkState rebuilds both, and the received estimate replaces
     * them.
     */
    private TradeInfo primaryEstimateInfo;
    private TradeInfo secondaryEstimateInfo;

    private View view;
    /**
     * Set once the permission dialog has been shown. onResume uses it to decide whether a return
     * without permissions should re-ask or send the user to the system settings.
     */
    private boolean shownPermissionsDialog;
    private Snackbar snackbar;
    /**
     * A non-null value makes showGoToSettingsDialog return early. onResume clears it when the
     * dialog is no longer on screen, so that a new one can be built.
     */
    private AlertDialog settingsDialogAlert;
    /**
     * Filled from the primary info only while it is still null, so the first non-null promotion
     * text found stays for the life of the fragment.
     */
    private String promotionText;
    private TextView primaryPriceView;
    private TextView secondaryPriceView;
    private View secondaryblackLineView;
    private TextView tradeinPromotionText;
    private TextView tradeMainInstructionsText;
    /**
     * Keeps START from stacking a second progress modal on top of one already shown.
     */
    boolean isShowingProgress;
    /**
     * Created on every selected call; unSelected unregisters it and sets it back to null.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is kept so that setViewState and the toggle methods can look up child
        // views later.
        view = inflater.inflate(R.layout.trade_estimation_fragment, container, false);
        ((TextView)view.findViewById(R.id.could_be_worth_text)).setText(TradeOutcomeUtils.getDeviceWorthUpTo(context));

        // The button only acts once TradeManager reports an estimate; it then opens the tests play
        // of a new TradeFlow.
        Button nextButton = (Button) view.findViewById(R.id.button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TradeManager.getInstance(context).hasEstimate()) {
                        TradeFlow tf = new TradeFlow();
                        PlayerActivity.run(context, tf.getTestsPlay(context));
                    }
                }
            });
        }

        // These cached views are used directly by setViewState and the promotion helpers, while
        // the toggle methods look their views up again.
        primaryPriceView = ((TextView) view.findViewById(R.id.primaryPriceText));
        secondaryPriceView = ((TextView) view.findViewById(R.id.secondaryPriceText));
        tradeinPromotionText = ((TextView) view.findViewById(R.id.tradein_promotion_text));
        secondaryblackLineView = view.findViewById(R.id.secondaryblackLineView);
        tradeMainInstructionsText= ((TextView) view.findViewById(R.id.tradein_instructions_text));


        // Registered here and again in selected, because unSelected unregisters it each time the
        // page is left.
        TradeManager.getInstance(context).registerEstimateInfo(this);

        return view;
    }

    @Override
    public void selected() {
        super.selected();

        TradeManager.getInstance(context).registerEstimateInfo(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.fenvilix.healthchecker.TESTS_COMPLETE")) {
                    // When the tests finish, the quote screen replaces this play; its play is
                    // built with the application context.
                    getPlayer().nav().replace(new TradeFlow().getQuoteScreenPlay(context.getApplicationContext()));
                }
            }
        };

        // Registered on the hosting context; unSelected must unregister it, otherwise the receiver
        // stays registered after the page is left.
        context.registerReceiver(receiver, new IntentFilter("com.fenvilix.healthchecker.TESTS_COMPLETE"));

        final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        // With no cached IMEI, both PHONE and LOCATION are needed before the device id is read and
        // stored; otherwise the user is asked. With a cached IMEI, onResume is reused so that the
        // notification analytics, permission reconciliation and checkState all run.
        if (TextUtils.isEmpty(adapter.getDeviceImei()))
        {
            if (PermissionHelper.hasPermission(context, UserPermission.PHONE) &&
                    PermissionHelper.hasPermission(context, UserPermission.LOCATION))
            {
                adapter.setDeviceImei(DeviceUtils.getDeviceId(context));
                checkState();
            }
            else
            {
                showPermissionsDialog();
            }
        }
        else
        {
            onResume();
        }
    }

    @Override
    public void unSelected()
    {
        super.unSelected();

        // The null check keeps unregisterReceiver from running for a receiver that is not
        // registered, which Android rejects with an IllegalArgumentException.
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        TradeManager.getInstance(context).unregisterEstimateInfo(this);

        // A denied-permission snackbar may still be up from onRequestPermissionsResult.
        if (snackbar != null)
        {
            snackbar.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Check whether the screen was opened from a notification and if so, send analytics
        if (this.getActivity().getIntent().getExtras() != null) {
            // Removing the extra means the notification event fires only once per launching
            // intent, not on every resume.
            if (this.getActivity().getIntent().getExtras().containsKey("NOTIFICATION_SENT")) {
                AnalyticsSender.sendEventWithTradeProvider(context, HealthAnalyticsEvent.NOTIFICATION_NO_QUOTE_SELECTED);
                this.getActivity().getIntent().removeExtra("NOTIFICATION_SENT");
            }
        }

        // Lifecycle resumes also reach fragments that are not the current player page; only the
        // selected page goes on to handle permissions and state.
        if (!isSelected())
        {
            return;
        }

        // Both granted: a settings dialog still on screen is closed, for example after the user
        // granted access in the system settings. Otherwise, once the permission dialog has been
        // shown, a settings dialog that exists but is no longer showing is rebuilt; this is the
        // case after OK opened the settings and the user came back without granting.
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE) &&
                PermissionHelper.hasPermission(context, UserPermission.LOCATION))
        {
            if (settingsDialogAlert != null && settingsDialogAlert.isShowing())
            {
                settingsDialogAlert.dismiss();
            }
        }
        else if (shownPermissionsDialog)
        {
            if (settingsDialogAlert != null && !settingsDialogAlert.isShowing())
            {
                settingsDialogAlert = null;
                showGoToSettingsDialog();
            }
            else
            {
                // Reached when no settings dialog has been built yet, or when one is still on
                // screen.
                if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) ||
                        !PermissionHelper.hasPermission(context, UserPermission.LOCATION))
                {
                    showPermissionsDialog();
                }
            }
        }

        // Runs whatever the permission outcome was; checkState only starts a request when PHONE is
        // granted or an IMEI is cached.
        checkState();
    }

    /**
     * START shows the progress modal, the two price states render prices, and the timeout, error
     * and no-internet states open a retry dialog. A state with no case in setViewState only hides
     * both price blocks and refreshes the instructions.
     */
    private enum ViewState
    {
        START,
        SINGLE_PRICE,
        MULTIPLE_PRICES,
        EXPIRED,
        SERVERTIMEOUT,
        SERVERERROR,
        NOINTERNET
    }

    /**
     * If TradeManager holds an estimate, the view is rendered from the stored outcomes and no
     * request is made. Otherwise an estimate is fetched when allowed.
     */
    private void checkState()
    {
        final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        if (TradeManager.getInstance(context).hasEstimate())
        {
            final Outcome primaryOutcome = TradeManager.getInstance(context).getPrimaryOutcome();

            // The outcomes are not read for a promotion text, so the previous one is kept before
            // primaryEstimateInfo is replaced by a new object.
            String promo = null;
            if (primaryEstimateInfo != null)
                promo = primaryEstimateInfo.getPromotionText();

            primaryEstimateInfo = new TradeInfo();
            primaryEstimateInfo.price = new Price();
            // The outcome values are cast directly, so a stored value of a different type throws
            // ClassCastException. Expiry is copied only when present, and only for the primary
            // entry.
            primaryEstimateInfo.setCurrencyCode((String)primaryOutcome.getValue("CURRENCY_CODE"));
            if ( primaryOutcome.getValue("EXPIRY")!= null)
            {
                primaryEstimateInfo.setExpiryDate((Date)primaryOutcome.getValue("EXPIRY"));
            }
            primaryEstimateInfo.setValue((String)primaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE));
            primaryEstimateInfo.setFlowType((String)primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
            // Eligibility is set to "TRUE" without reading the outcome, so any later eligibility
            // check on these rebuilt objects passes.
            primaryEstimateInfo.eligible = "TRUE";
            primaryEstimateInfo.promotionText = promo;

            if (TradeManager.getInstance(context).getSecondaryOutcome() != null)
            {
                final Outcome secondaryOutcome = TradeManager.getInstance(context).getSecondaryOutcome();
                secondaryEstimateInfo = new TradeInfo();
                secondaryEstimateInfo.price = new Price();
                secondaryEstimateInfo.setCurrencyCode((String)secondaryOutcome.getValue("CURRENCY_CODE"));
                secondaryEstimateInfo.setValue((String)secondaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE));
                secondaryEstimateInfo.setFlowType((String)secondaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                secondaryEstimateInfo.eligible = "TRUE";
                // A stored secondary outcome selects the two-price layout; its absence selects the
                // single-price layout.
                setViewState(ViewState.MULTIPLE_PRICES);
            }
            else
                setViewState(ViewState.SINGLE_PRICE);
            // Returning here keeps a stored estimate from triggering a fresh server request.
            return;
        }

        // getEstimation if permission has been granted or we have a cached imei number
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE) ||
                !TextUtils.isEmpty(adapter.getDeviceImei()))
        {
            // START comes first so that the progress modal is up before the request starts.
            setViewState(ViewState.START);
            getEstimation(adapter);
        }
    }

    @Override
    public void onTradeEstimateReceived(TradeInfo info)
    {
        if (getPlayer().getActivity() != null) {
            ProgressModalDialog.remove(getPlayer().getActivity().getSupportFragmentManager());
        }

        if (info == null)
        {
            setViewState(ViewState.SERVERERROR);
        }
        else
        {
            if (info.getChannelDto().size() == 1)
            {
                primaryEstimateInfo = info;

                if (primaryEstimateInfo.eligible.equalsIgnoreCase("TRUE"))
                {
                    setViewState(ViewState.SINGLE_PRICE);
                }
                else
                {
                    // An ineligible single-channel estimate leaves this screen for the ineligible
                    // play instead of showing a price.
                    getPlayer().nav().replace(new EstimateIneligiblePlay().getPlay(context));
                }
            }
            else
            {
                // The same info object goes to whichever field the channel position names. With
                // channels at positions 0 and 1, both fields end up pointing to that one
                // TradeInfo; a channel at any other position is ignored.
                for(ChannelDto channelDto : info.getChannelDto())
                {
                    switch (channelDto.getPosition())
                    {
                        case 0:
                        {
                            primaryEstimateInfo = info;
                            break;
                        }
                        case 1:
                        {
                            secondaryEstimateInfo = info;
                            break;
                        }

                    }
                }

                // Eligibility is read from the primary entry only.
                if (primaryEstimateInfo.eligible.equalsIgnoreCase("TRUE"))
                {
                    setViewState(ViewState.MULTIPLE_PRICES);
                }
                else
                {
                    getPlayer().nav().replace(new EstimateIneligiblePlay().getPlay(context));
                }
            }

            // schedule the notification
            NotificationScheduler notificationScheduler = new NotificationScheduler(context);
            // Scheduled for every non-null response, including ineligible ones.
            notificationScheduler.scheduleNotification();

            if(info.getChannelDto().size() > 1)
            {
                // For multi-channel results, checkState rebuilds both entries from TradeManager's
                // outcomes when it reports an estimate, and renders them again.
                checkState();
            }
        }
    }

    @Override
    public void onTradeEstimationFailed(RetrofitError error)
    {
        if (getPlayer().getActivity() != null) {
            ProgressModalDialog.remove(getPlayer().getActivity().getSupportFragmentManager());
        }
        isShowingProgress = false; // so Retry's START shows the progress again

        // A NETWORK error whose message equals "timeout", ignoring case, counts as a server
        // timeout; any other network error counts as no internet. All other kinds are reported as
        // a server error and also sent as an exception to analytics.
        if (error.getKind().equals(RetrofitError.Kind.NETWORK))
        {
            if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("timeout"))
                setViewState(ViewState.SERVERTIMEOUT);
            else
                setViewState(ViewState.NOINTERNET);
        }
        else
        {
            setViewState(ViewState.SERVERERROR);

            AnalyticsTracker.sendException(context, "Estimation Failure", "", error);
        }
    }

    private void setViewState(ViewState vs)
    {
        // Nothing is drawn while the fragment is detached or not the selected page; the callers
        // may still have updated the estimate fields.
        if(!isAdded() || !isSelected()) return;

        // Both price blocks are hidden first, and each case shows only what it needs, so START and
        // the error states leave them hidden.
        toggleFirstPriceVisibility(false);
        toggleSecondPriceVisibility(false);

        final Button nextButton = (Button) view.findViewById(R.id.button);
        final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);


        // instructions to get the actual quote
        String mainInstructions=context.getString(R.string.health_checker__advice_to_get_actual_quote);
        // The instructions string is markdown; it is converted to HTML and then to styled text on
        // every state change.
        mainInstructions = new MarkdownParser().getHTMLFromMarkdown(mainInstructions);
        tradeMainInstructionsText.setText(Html.fromHtml(mainInstructions));

        switch (vs)
        {
            case START:
                if (getPlayer().getActivity() != null)
                {
                    Log.d("EstimationFrag", "Start");
                    // The modal is added once; the callbacks remove it, and the failure path
                    // clears the flag.
                    if (!isShowingProgress) {
                        ProgressModalDialog.add(getString(R.string.health_checker__retrieving_estimate), getActivity().getSupportFragmentManager());
                        isShowingProgress = true;
                    }
                }
                break;

            case SERVERTIMEOUT:
                // Timeout and server error share the same message and differ only in their
                // analytics event. No internet sends no event.
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_ESTIMATION);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                break;

            case SERVERERROR:
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SERVER_ERROR_ESTIMATION);
                showRetryDialog(context.getString(R.string.health_checker__estimate_failure));
                break;

            case NOINTERNET:
                showRetryDialog(context.getString(R.string.health_checker__connection_failure));
                break;

            case SINGLE_PRICE:
                Log.d(TAG, "Single Price View");


                // The last event is stored in the settings adapter, and the comparison ignores
                // case. VALID_ESTIMATE is sent while the stored value is empty or different; once
                // stored, later renders skip it.
                if(TextUtils.isEmpty(adapter.getEstimateAnalyticsState()) || !adapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.VALID_ESTIMATE.toString()))   {

                    Log.d(TAG, "Analytics sent for Single Price Valid Estimate");
                    // Send analytical event only once
                    AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                    adapter.setEstimateAnalyticsState(HealthAnalyticsEvent.VALID_ESTIMATE.toString());
                }
                // Load up the primary price view
                if ( primaryEstimateInfo != null ) {
                    final TextView indicativePriceText = ((TextView) view.findViewById(R.id.indicativeValueText));

                    // The showAsterisk resource chooses both the price style and whether the
                    // indicative-value label is shown.
                    if (context.getResources().getBoolean(R.bool.showAsterisk)) {

                        if (indicativePriceText != null) {
                            indicativePriceText.setVisibility(View.VISIBLE);
                        }
                        primaryPriceView.setText(TradeOutcomeUtils.getStyledPriceWithAsterisk(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));

                    }
                    else
                    {
                        if (indicativePriceText != null) {
                            indicativePriceText.setVisibility(View.GONE);
                        }
                        primaryPriceView.setText(TradeOutcomeUtils.getStyledPrice(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));
                    }



                    // Only ONLINE changes the trade-type label; other flow types keep whatever
                    // text the label already has.
                    if (primaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE"))
                    {
                        final TextView tradeInTypeView = ((TextView) view.findViewById(R.id.tradeInType));

                        if (tradeInTypeView != null)
                        {
                            tradeInTypeView.setText(context.getString(R.string.health_checker__when_trade_online));
                        }
                    }

                }

                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }


                toggleFirstPriceVisibility(true);
                toggleSecondPriceVisibility(false);

                // Show the promotion text if there is any
                if (promotionText == null)
                {
                    // Taken from the primary entry only when nothing is cached yet.
                    promotionText = primaryEstimateInfo.getPromotionText();
                }

                // Check to ensure the promotion text is not null or empty.
                if(!TextUtils.isEmpty(promotionText))
                {
                    showPromotionText();
                    // With a promotion shown, the secondary divider is hidden only for RETAIL
                    // flow; for other flows it keeps its current visibility. Without a promotion,
                    // it is always hidden.
                    if (primaryEstimateInfo.getFlowType().equalsIgnoreCase("RETAIL"))
                    {
                        hideSecondaryLineView();
                    }

                }
                else
                {
                    hidePromotionText();
                    hideSecondaryLineView();
                }

                break;

            case MULTIPLE_PRICES:
                Log.d("EstimationFragment", "Multiple Price View");

                if(TextUtils.isEmpty(adapter.getEstimateAnalyticsState()) || !adapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.VALID_ESTIMATE.toString()))   {
                    Log.d(TAG, "Analytics sent for Multiple Price Valid Estimate");
                    // Send analytical event only once
                    AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                    adapter.setEstimateAnalyticsState(HealthAnalyticsEvent.VALID_ESTIMATE.toString());
                }
                // Hide the indicative value text
                final TextView indicativePriceText = ((TextView) view.findViewById(R.id.indicativeValueText));
                if (indicativePriceText != null) {
                    indicativePriceText.setVisibility(View.GONE);
                }

                // Both entries are needed to fill the prices; without them only the button and the
                // visibility toggles below run.
                if (primaryEstimateInfo != null && secondaryEstimateInfo != null)
                {
                    primaryPriceView.setText(TradeOutcomeUtils.getStyledPrice(context, primaryEstimateInfo.getValue(), primaryEstimateInfo.getCurrencyCode()));

                    if (primaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE"))
                    {
                        final TextView tradeInTypeView = ((TextView) view.findViewById(R.id.tradeInType));

                        if (tradeInTypeView != null)
                        {
                            tradeInTypeView.setText(context.getString(R.string.health_checker__when_trade_online));
                        }
                    }

                    // Show the second price text
                    final String secondPriceNb = TradeOutcomeUtils.formatTradeInfoPrice(secondaryEstimateInfo);
                    String secondPriceText;

                    if (secondaryEstimateInfo.getFlowType().equalsIgnoreCase("ONLINE"))
                    {
                        secondPriceText = String.format(context.getString(R.string.health_checker__online_trade_price), secondPriceNb);
                    }
                    else
                    {
                        secondPriceText = String.format(context.getString(R.string.health_checker__store_trade_price), secondPriceNb);
                    }

                    secondaryPriceView.setText(TradeOutcomeUtils.getStyledSecondaryPrice(context, secondPriceNb, secondPriceText));

                    // Show the promotion text if there is any
                    if (promotionText == null)
                    {
                        promotionText = primaryEstimateInfo.getPromotionText();
                    }

                    // Check to ensure the promotion text is not null or empty.
                    if (!TextUtils.isEmpty(promotionText)) {
                        showPromotionText();



                    }
                    else
                    {
                        hidePromotionText();
                    }

                }

                if (nextButton != null)
                {
                    nextButton.setEnabled(true);
                }

                toggleFirstPriceVisibility(true);
                toggleSecondPriceVisibility(true);

                break;
        }
    }

    /**
     * Renders the cached promotionText field, so the field must be set before this is called;
     * markdown is converted to HTML before display.
     */
    private void showPromotionText()
    {
        tradeinPromotionText.setVisibility(View.VISIBLE);
        String promotionTextHtml=new MarkdownParser().getHTMLFromMarkdown(promotionText);
        tradeinPromotionText.setText(Html.fromHtml(promotionTextHtml));

    }

    private void hidePromotionText() {
        tradeinPromotionText.setVisibility(View.GONE);
    }

    private void hideSecondaryLineView() {
        secondaryblackLineView.setVisibility(View.GONE);
    }

    /**
     * Looks the view up again on each call. It does nothing when the page is not selected or when
     * the layout lacks the view.
     */
    private void toggleSecondPriceVisibility(boolean visible)
    {
        if (!isSelected())
        {
            return;
        }

        TextView secondPriceText = ((TextView) view.findViewById(R.id.secondaryPriceText));

        if (secondPriceText == null)
        {
            return;
        }

        if (!visible)
        {
            secondPriceText.setVisibility(View.GONE);
        }
        else
        {
            secondPriceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The price, the trade-type label and the divider line are toggled together. The method
     * returns early only when the price or the label is missing.
     */
    private void toggleFirstPriceVisibility(boolean visible)
    {
        if (!isSelected())
        {
            return;
        }

        TextView firstPriceText = ((TextView) view.findViewById(R.id.primaryPriceText));
        TextView tradeInType = ((TextView) view.findViewById(R.id.tradeInType));
        View blackLineView=  view.findViewById(R.id.blackLineView);

        if (firstPriceText == null || tradeInType == null)
        {
            return;
        }

        if (!visible)
        {
            firstPriceText.setVisibility(View.GONE);
            tradeInType.setVisibility(View.GONE);
            blackLineView.setVisibility(View.GONE);
        }
        else
        {
            firstPriceText.setVisibility(View.VISIBLE);
            tradeInType.setVisibility(View.VISIBLE);
            blackLineView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Uses the cached IMEI when there is one. Otherwise, with PHONE access, it reads the device id
     * and caches it even if it is empty, sending IMEI_TEST_COMPLETE only for a non-empty id. With
     * neither, the request is sent without info.imei being set.
     */
    private void getEstimation(final DiagnosticsSettingsAdapter adapter)
    {
        DeviceTradeInfo info = new DeviceTradeInfo();

        String imei = adapter.getDeviceImei();
        if (!TextUtils.isEmpty(imei))
        {
            info.imei = imei;
        }
        else if (PermissionHelper.hasPermission(context, UserPermission.PHONE))
        {
            info.imei = DeviceUtils.getDeviceId(context);
            adapter.setDeviceImei(info.imei);

            if (!TextUtils.isEmpty(info.imei))
            {
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
            }
        }

        TradeWS service =  new TradeWS(context);
        service.getEstimations(info);
    }

    private void showRetryDialog(String message)
    {
        // The dialog cannot be cancelled, so the user must choose: Retry re-enters START and
        // requests again with a fresh adapter, while Cancel shuts down the player navigation.
        new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setViewState(ViewState.START);
                        getEstimation(new DiagnosticsSettingsAdapter(context));
                    }
                })
                .setNegativeButton(context.getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPlayer().nav().shutDown();
                    }
                })
                .create()
                .show();
    }

    private void showPermissionsDialog()
    {
        new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__permission_required_title))
                .setMessage(context.getString(R.string.health_checker__identify_device_permission))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // PHONE and LOCATION are requested together, and the outcome arrives in
                        // onRequestPermissionsResult.
                        UserPermission[] permissions = UserPermission.builder()
                                .add(UserPermission.PHONE)
                                .add(UserPermission.LOCATION)
                                .build();
                        PermissionHelper.requestPermissions(getActivity(), permissions);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

        // Set after show so that onResume knows the user has already been asked once.
        shownPermissionsDialog = true;
    }


    private void showGoToSettingsDialog()
    {
        Log.d("EstimationFragment", "showGoToSettingsDialog()" + ")");

        // The existing dialog stays the only one; onResume clears the field when the dialog is no
        // longer showing.
        if (settingsDialogAlert != null)
        {
            return;
        }

        // Build the message
        String message = context.getString(R.string.common__permissions_explanation_1) + "\n";

        if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION))
        {
            message += context.getString(R.string.common__location) + "\n";
        }

        if (!PermissionHelper.hasPermission(context, UserPermission.PHONE))
        {
            message += context.getString(R.string.common__phone_permission);
        }

        settingsDialogAlert = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        // Opens the system app-details screen for this package, where permissions
                        // can be granted by hand.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPlayer().nav().shutDown();
                    }
                })
                .create();

        if (!settingsDialogAlert.isShowing())
        {
            settingsDialogAlert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A permission for which Android still wants a rationale shown opens the settings dialog
        // and moves on to the next entry. The first entry that reaches the other branches is
        // handled and the loop stops there. For example, with {PHONE, LOCATION} where PHONE needs
        // a rationale, the LOCATION entry decides the rest.
        for (String permission : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
            {
                showGoToSettingsDialog();
                continue;
            }
            else if (PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE) &&
                    PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION))
            {
                // Once both permissions are held, an estimate is requested right away instead of
                // waiting for the next resume.
                getEstimation(new DiagnosticsSettingsAdapter(context));
            }
            else if (permission.equals(UserPermission.LOCATION.getManifestPermission()))
            {
                if (!PermissionHelper.hasPermission(context, UserPermission.LOCATION))
                {
                    // The snackbar is kept in the field so that unSelected can dismiss it; tapping
                    // its body also dismisses it.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.LOCATION);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            snackbar.dismiss();
                        }
                    });
                }
            }
            else if (permission.equals(UserPermission.PHONE.getManifestPermission()))
            {
                if (!PermissionHelper.hasPermission(context, UserPermission.PHONE))
                {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.PHONE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            snackbar.dismiss();
                        }
                    });
                }
            }
            // Ends the loop after the first entry that was not sent to the settings dialog.
            break;
        }

        // The base class is called last, after this fragment has handled the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
