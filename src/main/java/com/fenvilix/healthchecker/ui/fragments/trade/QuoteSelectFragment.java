/*
 * Shows the trade-in quotes stored by TradeManager and lets the user pick a retail or online
 * trade-in channel. checkForStoredTradeInfo reads the primary outcome and an optional secondary
 * outcome, copies them into TradeInfo objects and picks a State. setViewState then hides every
 * view and shows only the ones that state needs. While the page is selected, the fragment listens
 * for TradeManager quote callbacks and for a local "FETCHNEWQUOTE" broadcast. selected() registers
 * both listeners, and unSelected() and onDestroyView() remove them; each callback closes the
 * progress dialog and then either rebuilds the screen or opens a retry dialog.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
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
 * A player page that acts as TradeManager's quote listener while selected, so quote success and
 * failure arrive through onTradeQuoteReceived and onTradeQuoteFailed.
 */
public class QuoteSelectFragment extends PlayerBaseFragment implements TradeManager.QuoteInfoInterface {
    private final String TAG = "QuoteSelectFragment";
    /**
     * Rebuilt on every checkForStoredTradeInfo call. It stays null while no quote is stored; for
     * an ineligible outcome it holds only eligible "FALSE", with no price.
     */
    private TradeInfo primaryQuoteInfo = null;
    /**
     * Set only when the primary quote is valid, unexpired, not "0", and a secondary outcome
     * exists; otherwise null, which hides the secondary button and the combined description.
     */
    private TradeInfo secondaryQuoteInfo = null;
    /**
     * Guards showProgressDialog so that the START state and the broadcast receiver together add
     * only one modal dialog.
     */
    private boolean progressShowing = false;

    /**
     * Passed as the "FlowPosition" parameter when the secondary button is tapped; the primary
     * button passes the literal 1.
     */
    private final int SECONDARY_FLOW_TYPE = 2;
    private TextView primaryQuoteIsWorthText;
    private TextView primaryQuoteTradeInValueText;
    private TextView primaryQuoteTradeInValueDescription;
    private TextView quoteValidUntilText;
    private TextView quoteTradeIdText;
    private AppCompatButton primaryQuoteTradeInButton;
    private AppCompatButton secondaryQuoteTradeInButton;
    private TextView viewTestResultsLink;
    private View tradeUpperLine;
    private View tradeLowerLine;
    private TextView centeredMessage;
    private TextView tradeInTypeTitle;
    private TextView tradeInTypeDescription;
    private ConstraintLayout channelButtonsLayout;

    /**
     * Converts the markdown resource text to HTML, coloured with styled_status_text_color, then
     * renders it with Html.fromHtml so the styling shows in the TextView.
     */
    private void showCenteredMessage(String message) {
        centeredMessage.setVisibility(View.VISIBLE);
        MarkdownParser parser = new MarkdownParser();
        String styledMessage = parser.getHTMLFromMarkdown(message, ResourcesCompat.getColor(getResources(), R.color.styled_status_text_color, null));
        centeredMessage.setText(Html.fromHtml(styledMessage));
    }

    /**
     * Adds the modal only when the flag is clear, so a repeated call while the dialog is up does
     * nothing.
     */
    private void showProgressDialog() {
        if (!progressShowing) {
            progressShowing = true;
            ProgressModalDialog.add(getString(R.string.health_checker__retrieving_quote), getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Removes the dialog without checking the flag and then clears the flag, so the next
     * showProgressDialog can add a new one.
     */
    private void hideProgressDialog() {
        ProgressModalDialog.remove(getActivity().getSupportFragmentManager());
        progressShowing = false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_quote_selection, container, false);

        primaryQuoteIsWorthText = (TextView) rootView.findViewById(R.id.primaryQuoteIsWorthText);
        primaryQuoteTradeInValueText = (TextView) rootView.findViewById(R.id.primaryQuoteTradeInValueText);
        quoteValidUntilText = (TextView) rootView.findViewById(R.id.quoteValidUntilText);
        quoteTradeIdText = (TextView) rootView.findViewById(R.id.quoteTradeIdText);
        primaryQuoteTradeInValueDescription = (TextView) rootView.findViewById(R.id.primaryQuoteTradeInValueDescription);
        viewTestResultsLink = (TextView) rootView.findViewById(R.id.viewTestResultsLink);
        tradeUpperLine = rootView.findViewById(R.id.tradeUpperLine);
        tradeLowerLine = rootView.findViewById(R.id.tradeLowerLine);
        centeredMessage = (TextView) rootView.findViewById(R.id.centeredMessage);
        primaryQuoteTradeInButton = (AppCompatButton) rootView.findViewById(R.id.primaryQuoteTradeInButton);
        secondaryQuoteTradeInButton = (AppCompatButton) rootView.findViewById(R.id.secondaryQuoteTradeInButton);
        // primaryQuoteInfo is read at click time, not when the listener is created. The button is
        // made visible only in the ELIGIBLE state, where the primary info has been built.
        primaryQuoteTradeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeTrade(1, primaryQuoteInfo.getFlowType());
            }
        });
        // Uses secondaryQuoteInfo's own flow type, so the secondary quote can open the other
        // channel's fragment with FlowPosition 2.
        secondaryQuoteTradeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeTrade(SECONDARY_FLOW_TYPE, secondaryQuoteInfo.getFlowType());
            }
        });
        tradeInTypeTitle = (TextView) rootView.findViewById(R.id.tradeInTypeTitle);
        tradeInTypeDescription = (TextView) rootView.findViewById(R.id.tradeInTypeDescription);
        channelButtonsLayout = (ConstraintLayout) rootView.findViewById(R.id.channelButtonsLayout);


        // Starts with every dynamic view hidden, so nothing shows until setViewState picks a
        // state.
        hideAll();

        return rootView;
    }

    /**
     * Chooses the next page from the flow type. "RETAIL", matched without regard to case, opens
     * RetailQuoteFragment; any other value opens OnlineQuoteFragment. Example: the secondary
     * button with flow type "online" launches OnlineQuoteFragment with FlowPosition 2 in the
     * current player's navigation.
     */
    private void invokeTrade(int tradeInstance, String flowType) {
        if (flowType.equalsIgnoreCase("RETAIL")) {
            PlayBuilder home = new PlayBuilder().addPart(
                    PartBuilder.Builder().fragment(RetailQuoteFragment.class, DeviceHealthFeature.ID + "/RetailQuote").param("FlowPosition", tradeInstance)
                            .title(context.getString(R.string.health_checker__retail_trade)).actionBarBack(true)
                            .orientation(Orientation.Portrait).transition(PagerTransition.Standard)
                            .build());
            getPlayer().nav().launch(home.build());
        } else {
            PlayBuilder home = new PlayBuilder().addPart(
                    PartBuilder.Builder().fragment(OnlineQuoteFragment.class, DeviceHealthFeature.ID + "/OnlineQuote").param("FlowPosition", tradeInstance)
                            .title(context.getString(R.string.health_checker__online_trade)).actionBarBack(true)
                            .orientation(Orientation.Portrait).transition(PagerTransition.Standard)
                            .build());
            getPlayer().nav().launch(home.build());
        }
    }

    /**
     * Maps the stored outcomes to a view state. Expired → EXPIRED; valid with value "0" →
     * ZEROVALUE; any other valid value → ELIGIBLE; no value but a FAIL outcome → INELIGIBLE_QUOTE;
     * anything else stays START, which shows the progress dialog while a quote is awaited.
     */
    private void checkForStoredTradeInfo() {

        State nextState = State.START;
        // Both quotes are cleared first so that no values from an earlier pass survive into the
        // new state.
        primaryQuoteInfo = null;
        secondaryQuoteInfo = null;

        Outcome quoteOutcome = TradeManager.getInstance(context).getPrimaryOutcome();
        if (TradeManager.getInstance(context).hasQuoteValue()) {
            // Expiry is checked before any TradeInfo is built, so an expired quote leaves both
            // infos null.
            if (TradeOutcomeUtils.isExpired(quoteOutcome)) {
                nextState = State.EXPIRED;
            } else {
                Outcome secondaryOutcome = TradeManager.getInstance(context).getSecondaryOutcome();
                primaryQuoteInfo = new TradeInfo();
                primaryQuoteInfo.price = new Price();
                primaryQuoteInfo.getPrice().setCurrencyCode((String) quoteOutcome.getValue("CURRENCY_CODE"));
                // EXPIRY is optional. When it is absent, the expiry date stays unset and
                // showValidUntil hides the valid-until line.
                if (quoteOutcome.getValue("EXPIRY") != null) {
                    primaryQuoteInfo.getPrice().setExpiryDate((Date) quoteOutcome.getValue("EXPIRY"));
                }
                primaryQuoteInfo.getPrice().setQuotedValue((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
                primaryQuoteInfo.setFlowType((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                primaryQuoteInfo.setPunchOut((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
                primaryQuoteInfo.setPunchOutType((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
                primaryQuoteInfo.setStoreLocator((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
                primaryQuoteInfo.quoteId = (String) quoteOutcome.getValue("QUOTEID");
                primaryQuoteInfo.eligible = "TRUE";

                nextState = State.ELIGIBLE;
                // The value is compared as text, so only exactly "0" selects ZEROVALUE. In that
                // case the secondary quote is never built, even if one is stored.
                if (primaryQuoteInfo.getPrice().getQuotedValue().equals("0")) {
                    nextState = State.ZEROVALUE;
                } else {
                    // A secondary quote is shown only alongside a non-zero primary quote.
                    if (secondaryOutcome != null) {
                        secondaryQuoteInfo = new TradeInfo();
                        secondaryQuoteInfo.price = new Price();
                        secondaryQuoteInfo.getPrice().setCurrencyCode((String) secondaryOutcome.getValue("CURRENCY_CODE"));
                        secondaryQuoteInfo.getPrice().setQuotedValue((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE));
                        if (quoteOutcome.getValue("EXPIRY") != null) {
                            secondaryQuoteInfo.getPrice().setExpiryDate((Date) quoteOutcome.getValue("EXPIRY"));
                        }
                        secondaryQuoteInfo.setFlowType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
                        secondaryQuoteInfo.quoteId = (String) secondaryOutcome.getValue("QUOTEID");
                        secondaryQuoteInfo.setPunchOut((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT));
                        secondaryQuoteInfo.setPunchOutType((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE));
                        secondaryQuoteInfo.setStoreLocator((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR));
                        secondaryQuoteInfo.eligible = "TRUE";
                    }
                }
            }
        } else {
            // No quote value combined with a failed primary outcome means the device was judged
            // ineligible, not that the request is still pending.
            if (quoteOutcome != null && quoteOutcome.state == Outcome.State.FAIL) {
                nextState = State.INELIGIBLE_QUOTE;
                primaryQuoteInfo = new TradeInfo();
                primaryQuoteInfo.eligible = "FALSE";
            }
        }

        setViewState(nextState);
    }

    /**
     * Formats the trade-id resource with the quote id, then colours and bolds the first occurrence
     * of the id in the result. Example: if the formatted text is "Trade ID: AB12", indexOf returns
     * 10 and both spans cover characters 10 to 14.
     */
    private void showTradeId() {
        quoteTradeIdText.setVisibility(View.VISIBLE);
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.quoteId = primaryQuoteInfo.quoteId;

        String tradeID = String.format(context.getString(R.string.trade_in__tradeid), tradeInfo.quoteId);
        Spannable str = new SpannableString(tradeID);
        str.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.trade_id_text_color, null)),
                tradeID.indexOf(tradeInfo.quoteId), tradeID.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), tradeID.indexOf(tradeInfo.quoteId), tradeID.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        quoteTradeIdText.setText(str);
        tradeUpperLine.setVisibility(View.VISIBLE);
        tradeLowerLine.setVisibility(View.VISIBLE);
    }


    /**
     * Registers for the refresh broadcast and for quote callbacks. If the stored primary outcome
     * is out of sync, it asks TradeManager for fresh quotes using the session's current or stored
     * device trade info.
     */
    @Override
    public void selected() {
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(fetchNewQuoteMessage, new IntentFilter("FETCHNEWQUOTE"));
        TradeManager.getInstance(context).registerQuoteInfo(this);

        Outcome outcome = TradeManager.getInstance(context).getPrimaryOutcome();
        if (outcome != null && !TradeOutcomeUtils.isInSync(outcome)) {
            TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
        }

        super.selected();

        // onResume rebuilds the screen only when isSelected() is true, so calling it after
        // super.selected() refreshes the view on selection as well as on resume.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are resumed but not selected skip the rebuild; their state is built the next
        // time they are selected.
        if (isSelected()) {
            checkForStoredTradeInfo();
        }
    }


    @Override
    public void onDestroyView() {
        // Unregisters here as well as in unSelected, so the receiver is removed even when the view
        // is destroyed while the page is still selected.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fetchNewQuoteMessage);
        super.onDestroyView();
    }

    /**
     * Opens the diagnostics summary as a new PlayerActivity rather than inside this player's
     * navigation, and logs the summary-button analytics event.
     */
    private void showViewTestResultsLink() {
        viewTestResultsLink.setText(context.getString(R.string.trade_in__view_test_results));
        viewTestResultsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayBuilder diagnosticsSummaryPlay = new PlayBuilder().addPart(
                        PartBuilder.Builder().fragment(TradeResultFragment.class, DeviceHealthFeature.ID + "/TradeResult")
                                .title(context.getString(R.string.health_checker__diagnostics_summary))
                                .actionBarBack(true).orientation(Orientation.Portrait).transition(PagerTransition.Standard)
                                .build());

                PlayerActivity.run(context, diagnosticsSummaryPlay.build());
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
            }
        });
    }

    /**
     * Reverses both registrations made in selected(), so quote callbacks and broadcasts stop
     * reaching a page that is not selected.
     */
    @Override
    public void unSelected() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fetchNewQuoteMessage);
        TradeManager.getInstance(context).unregisterQuoteInfo(this);


        super.unSelected();
    }

    /**
     * Shows the primary price using TradeOutcomeUtils styling and a description chosen by flow
     * type: retail quotes mention stores, and all other flow types mention online trade.
     */
    private void showPrimaryPrice() {
        primaryQuoteTradeInValueText.setVisibility(View.VISIBLE);
        primaryQuoteTradeInValueText.setText(TradeOutcomeUtils.getStyledPrice(context, primaryQuoteInfo.getPrice().getQuotedValue(),
                primaryQuoteInfo.getPrice().getCurrencyCode()));
        primaryQuoteIsWorthText.setText(context.getString(R.string.health_checker__tradein_value));
        primaryQuoteIsWorthText.setVisibility(View.VISIBLE);
        primaryQuoteTradeInValueDescription.setVisibility(View.VISIBLE);

        if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            primaryQuoteTradeInValueDescription.setText(context.getString(R.string.health_checker__in_one_of_our_stores));
        } else {
            primaryQuoteTradeInValueDescription.setText(context.getString(R.string.health_checker__when_trade_online));
        }
    }

    /**
     * Formats the expiry with the default locale's SimpleDateFormat pattern in the default time
     * zone. If formatting throws, expiryDate stays "" and the valid-until line is still shown with
     * an empty date.
     */
    private void showValidUntil() {
        String expiryDate = "";
        if (primaryQuoteInfo.getPrice().getExpiryDate() != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(
                        new SimpleDateFormat().toLocalizedPattern(), Locale.getDefault());
                format.setTimeZone(TimeZone.getDefault());
                expiryDate = format.format(primaryQuoteInfo.getPrice().getExpiryDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            quoteValidUntilText.setText(String.format(context.getString(R.string.health_checker__valid_until), expiryDate));
            quoteValidUntilText.setVisibility(View.VISIBLE);
            tradeUpperLine.setVisibility(View.VISIBLE);
            tradeLowerLine.setVisibility(View.VISIBLE);
        } else {
            quoteValidUntilText.setVisibility(View.GONE);
        }
    }

    /**
     * The label follows the flow type: the store title for "RETAIL", the online label for
     * everything else.
     */
    private void showPrimaryQuoteButton() {
        primaryQuoteTradeInButton.setVisibility(View.VISIBLE);
        if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            primaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
        } else {
            primaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__online));
        }
    }

    /**
     * Uses the same labelling rule as the primary button, applied to the secondary quote's flow
     * type.
     */
    private void showSecondaryQuoteButton() {
        secondaryQuoteTradeInButton.setVisibility(View.VISIBLE);
        if (secondaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            secondaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__store_button_title));
        } else {
            secondaryQuoteTradeInButton.setText(context.getString(R.string.trade_in__online));
        }
    }

    /**
     * Resets every view that setViewState may reveal, so switching states never leaves views from
     * an earlier state visible.
     */
    private void hideAll() {

        primaryQuoteIsWorthText.setVisibility(View.GONE);
        primaryQuoteTradeInValueText.setVisibility(View.GONE);
        quoteValidUntilText.setVisibility(View.GONE);
        quoteTradeIdText.setVisibility(View.GONE);
        primaryQuoteTradeInValueDescription.setVisibility(View.GONE);
        secondaryQuoteTradeInButton.setVisibility(View.GONE);
        tradeUpperLine.setVisibility(View.GONE);
        tradeLowerLine.setVisibility(View.GONE);
        primaryQuoteTradeInButton.setVisibility(View.GONE);
        centeredMessage.setVisibility(View.GONE);
        tradeInTypeTitle.setVisibility(View.GONE);
        tradeInTypeDescription.setVisibility(View.GONE);
        channelButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Renders one state. It returns early when the fragment is not added, since quote callbacks
     * can arrive while it is detached and every branch needs the activity or resources.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setViewState(State viewState) {

        if (!isAdded()) {
            return;
        }

        hideAll();
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        switch (viewState) {
            case START:
                showViewTestResultsLink();
                showProgressDialog();
                break;
            case ELIGIBLE:
                // The price, type title and primary button appear only when TradeManager reports a
                // quote outcome. The combined description also needs a secondary quote, because it
                // names both amounts.
                if (TradeManager.getInstance(context).isQuoteOutcome()) {
                    showPrimaryPrice();
                    showTradeTypeTitle();
                    if (secondaryQuoteInfo != null) {
                        showTradeTypeDescription();
                    }
                    showPrimaryQuoteButton();
                }
                if (primaryQuoteInfo != null) {
                    // The trade id and expiry show only when the provider allows it, the Google
                    // account is signed out, and either the lock screen is not secured or the PIN
                    // check is disabled. On Android O and later, the Oreo account check must also
                    // be complete.
                    if (shouldDisplayTradeIn()) {
                        if (UsageSummaryManager.isGoogleSignedOut(context)) {
                            if (!new UsageSummaryManager().isLockScreenSecured(context) || !settingsAdapter.isPinCheckEnabled()) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    if (new DiagnosticsSettingsAdapter(context).oreoAccountCheckComplete()) {
                                        showTradeId();
                                        showValidUntil();
                                    }
                                } else {
                                    showTradeId();
                                    showValidUntil();
                                }
                            }
                        }
                    }
                }
                if (secondaryQuoteInfo != null) {
                    showSecondaryQuoteButton();
                }
                // The channel buttons layout and the results link are shown for every ELIGIBLE
                // render, whatever the branches above decided.
                showChannelsLayout();
                showViewTestResultsLink();
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
                break;

            case INELIGIBLE_QUOTE:
                showViewTestResultsLink();
                showCenteredMessage(context.getString(R.string.health_checker__tradein_ineligible_mdown));
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
                break;
            case EXPIRED:
                // An expired quote swaps the whole play for the expired-quote play instead of
                // drawing anything on this page.
                getPlayer().nav().replace(new ExpiredQuotePlay().getPlay(context));
                break;
            case ZEROVALUE:
                showViewTestResultsLink();
                showCenteredMessage(context.getString(R.string.health_checker__advice_zero_valuation));
                break;
            // Both server failures show the same message but send different analytics events;
            // NOINTERNET sends none.
            case SERVERTIMEOUT:
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SERVER_TIMEOUT_QUOTE);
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
     * Decides from the stored provider list JSON whether the trade id may be shown. The first
     * provider whose name equals the stored provider id sets the flag; if no provider matches, the
     * default true is kept.
     */
    private boolean shouldDisplayTradeIn() {
        boolean shouldDisplayTradeIn = true;

        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        String providerId = adapter.getTradeProviderId();
        Gson gson = new Gson();
        ProviderList providers = gson.fromJson(adapter.getTradeProviders(), ProviderList.class);
        for (ProviderDto dto : providers.getData()) {
            if (dto.getName().equals(providerId)) {
                shouldDisplayTradeIn = dto.getDisplayTradeId();
                break;
            }
        }
        Log.d(TAG, "displayTradeIn: " + shouldDisplayTradeIn);
        return shouldDisplayTradeIn;
    }

    private void showChannelsLayout() {
        channelButtonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the primary channel first in the title. Example: a "RETAIL" primary fills the format
     * with (instore, online); any other flow type fills it with (online, instore).
     */
    private void showTradeTypeTitle() {
        String online = context.getString(R.string.trade_in__online);
        String instore = context.getString(R.string.trade_in__instore);
        if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), instore, online));
        } else {
            tradeInTypeTitle.setText(String.format(context.getString(R.string.trade_in__online_or_instore), online, instore));
        }
        tradeInTypeTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each amount by joining the currency code and the quoted value with no separator, e.g.
     * "GBP" and "120" give "GBP120". The primary amount always goes with the primary's channel and
     * is listed first.
     */
    private void showTradeTypeDescription() {
        String firstAmount, secondAmount;
        String first, second;
        String description;
        String online = context.getString(R.string.trade_in__online);
        String instore = context.getString(R.string.trade_in__instore);

        String primaryQuotedValue = primaryQuoteInfo.getPrice().getQuotedValue();
        String primaryPrice = primaryQuoteInfo.getPrice().getCurrencyCode() + primaryQuotedValue;
        String secondaryQuotedValue = secondaryQuoteInfo.getPrice().getQuotedValue();
        String secondaryPrice = secondaryQuoteInfo.getPrice().getCurrencyCode() + secondaryQuotedValue;
        if (primaryQuoteInfo.getFlowType().equalsIgnoreCase("RETAIL")) {
            first = instore;
            firstAmount = primaryPrice;
            second = online;
            secondAmount = secondaryPrice;
        } else {
            first = online;
            firstAmount = primaryPrice;
            second = instore;
            secondAmount = secondaryPrice;
        }

        description = String.format(context.getString(R.string.trade_in__trade_in_for), first, firstAmount, second, secondAmount);
        tradeInTypeDescription.setText(description);
        tradeInTypeDescription.setVisibility(View.VISIBLE);
    }


    /**
     * On "FETCHNEWQUOTE" while selected, marks the stored primary outcome as not in sync, saves it
     * through OutcomeEvent, and shows the progress dialog. No request is made here; the new result
     * arrives later through onTradeQuoteReceived.
     */
    private BroadcastReceiver fetchNewQuoteMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("FETCHNEWQUOTE")) {
                if (isSelected()) {
                    Outcome outcome = TradeManager.getInstance(context).getPrimaryOutcome();
                    if (outcome != null) {
                        outcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
                        OutcomeEvent.storeOutcome(context, outcome);
                    }
                    showProgressDialog();
                }

            }
        }
    };


    /**
     * View states that setViewState renders. START means a quote is still awaited; the three last
     * states open the retry dialog.
     */
    protected enum State {
        START,
        ELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        EXPIRED,
        SERVERERROR,
        SERVERTIMEOUT,
        NOINTERNET
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Retry repeats the quote request, and
     * its result comes back through the TradeManager callbacks; Cancel shuts down the player
     * navigation.
     */
    private void showRetryDialog(String message) {
        new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(message).
                setCancelable(false).setPositiveButton(context.getString(R.string.common__retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                    }
                }).setNegativeButton(context.getString(R.string.common__cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getPlayer().nav().shutDown();
                    }
                }).create().show();
    }

    /**
     * The progress dialog is closed only while the page is selected. An empty result list is
     * treated as a server error; otherwise the screen is rebuilt from the stored outcomes.
     */
    @Override
    public void onTradeQuoteReceived(TradeInfoResults results) {
        if (this.isSelected()) {
            hideProgressDialog();
        }

        if (results.getResults().isEmpty()) {
            setViewState(State.SERVERERROR);
        } else {
            checkForStoredTradeInfo();
        }
    }

    /**
     * A NETWORK error whose message is "timeout", in any case, gives SERVERTIMEOUT; any other
     * NETWORK error gives NOINTERNET. All other kinds give SERVERERROR and report the exception.
     */
    @Override
    public void onTradeQuoteFailed(RetrofitError error) {
        if (this.isSelected()) {
            hideProgressDialog();
        }
        try {
            if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {

                if (error.getMessage().equalsIgnoreCase("timeout")) {
                    setViewState(State.SERVERTIMEOUT);
                } else {
                    setViewState(State.NOINTERNET);
                }
            } else {
                setViewState(State.SERVERERROR);
                AnalyticsTracker.sendException(context, "Quotation Failure", "", error);
            }
        } catch (Throwable throwable) {
            setViewState(State.SERVERERROR);
        }
    }
}
