/*
 * Shows the device's trade-in value and moves the user from a pending request to an estimate, an
 * actual quote, or an ineligible, expired or error screen. checkForStoredTradeInfo rebuilds a
 * TradeInfo from the outcome TradeManager has stored. onTradeInfoReceived and the two failure
 * callbacks react to replies from the network. Both paths pick a ViewState and hand it to
 * setViews, which is the one place that switches widget visibility, text and click listeners. The
 * fragment registers with TradeManager in onCreateView and unregisters in onDestroyView, so
 * callbacks arrive only while its views exist. The quoteFailed flag, set by the failure callbacks,
 * decides whether a retry asks for an estimate again or for a quote.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeOutcomeUtils;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.healthchecker.upload.dto.Price;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

/**
 * Fragment for obtaining trade-in estimate and actual quote, and performing tests as
 * necessary
 *
 */
@Deprecated
public class TradeFlowFragment extends PlayerBaseFragment implements TradeManager.TradeInfoInterface {

    /**
     * Heading above the value. Depending on the state it holds either the "worth up to" line with
     * the marketing name in the accent color, or a plain "your device is worth" line.
     */
    private TextView couldBeWorthText;
    /**
     * Latest trade data, either rebuilt from the stored outcome or received from TradeManager.
     * setViews reads it for ELIGIBLE, ZEROVALUE, LOCKPINENABLED and GOOGLENOTSIGNEDOUT, so it must
     * be assigned before any of those states is shown.
     */
    private TradeInfo tradeInfo;
    private LinearLayout tradeInInstructionsLayout;
    /**
     * Panel shared by the ineligible, expired, no-internet and server-error states; the other
     * states hide it.
     */
    private FrameLayout tradeInIneligibleFrame;
    private TextView tradeInIneligibleText;
    /**
     * One button whose label and click listener are replaced by each state that shows it: start
     * again, exit, or OK for a permission.
     */
    private Button tradeExitButton;
    private TextView tradeInstructionsTitleText;
    private TextView tradeMainInstructionsText;
    private View tradeIdFrame;
    private TextView tradeIdTitleText;
    /**
     * Starts out finishing the player. The actual-quote ELIGIBLE branch replaces its text and
     * listener with a store locator, and no other branch of setViews sets that listener again.
     */
    private TextView tradeInNotInterested;
    private TextView tradeInValue;
    private ProgressBar tradeInProgress;
    private AppCompatButton tradeInContinueButton;
    private TextView tradeExpiryText;
    private LinearLayout tradeInActionFrame;
    private AppCompatButton viewDiagnosticsReportButton;
    /**
     * Slides the instructions in. Its listener hides the action frame while the slide runs, then
     * shows the frame and starts fadeIn, so the two animations play one after the other.
     */
    private AnimatorSet textPushUp;
    private AnimatorSet fadeIn;
    /**
     * Kept so unSelected can dismiss the indefinite snackbar, which would otherwise stay on
     * screen.
     */
    private Snackbar snackbar;
    private Thread timerThread;
    /**
     * False after an estimate failure and true after a quote failure. The retry buttons of
     * NOINTERNET and SERVERERROR read it when clicked, not when they are set up.
     */
    private boolean quoteFailed = false;

    /**
     * Runs onResume after super.selected so the stored trade info is checked again each time this
     * page is selected. onResume only does this while isSelected() is true.
     */
    @Override
    public void selected() {
        super.selected();
        onResume();
    }

    /**
     * Inflates the layout, binds every view field, loads both animators and wires the buttons
     * whose behaviour never changes. It ends by registering with TradeManager; that registration
     * is paired with the unregister call in onDestroyView.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("all")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_trade_flow, container, false);

        couldBeWorthText = (TextView) rootView.findViewById(R.id.could_be_worth_text);
        tradeInInstructionsLayout = (LinearLayout) rootView.findViewById(R.id.tradein_instructions_linear);
        // fadeIn is loaded further down, but this listener only touches it when the animation
        // ends, which is after onCreateView has returned.
        textPushUp = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.push_up);
        textPushUp.setTarget(tradeInInstructionsLayout);
        textPushUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Keeps the buttons out of sight until the instructions have finished sliding into
                // place.
                tradeInActionFrame.setVisibility(View.INVISIBLE);
                tradeInInstructionsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tradeInActionFrame.setVisibility(View.VISIBLE);
                // Chains the fade of the action frame onto the end of the slide.
                fadeIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tradeInIneligibleFrame = (FrameLayout) rootView.findViewById(R.id.tradein_ineligible_frame);
        tradeInIneligibleText = (TextView) rootView.findViewById(R.id.tradein_ineligible_text);
        tradeExitButton = (Button) rootView.findViewById(R.id.tradein_exit_button);
        tradeInstructionsTitleText = (TextView) rootView.findViewById(R.id.tradein_instructions_title);
        tradeMainInstructionsText = (TextView) rootView.findViewById(R.id.tradein_instructions_text);
        tradeInProgress = (ProgressBar) rootView.findViewById(R.id.tradein_progress);
        tradeInValue = (TextView) rootView.findViewById(R.id.tradein_value);
        tradeIdFrame = rootView.findViewById(R.id.tradein_trade_id_frame);
        tradeIdTitleText = (TextView) rootView.findViewById(R.id.tradein_trade_id_title);
        tradeExpiryText = (TextView) rootView.findViewById(R.id.tradein_valid_until_text);
        tradeInActionFrame = (LinearLayout) rootView.findViewById(R.id.tradein_action_frame);
        fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
        fadeIn.setTarget(tradeInActionFrame);
        tradeInNotInterested = (TextView) rootView.findViewById(R.id.tradein_not_interested);
        tradeInNotInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default action for this link, which closes the player. The actual-quote state
                // later replaces it.
                getPlayer().finish(true);
            }
        });
        tradeInContinueButton = (AppCompatButton) rootView.findViewById(R.id.tradein_continue_button);
        tradeInContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribes to test results, then launches the tests play built by TradeFlow in a
                // new player activity. The outcome of those tests is expected to come back through
                // TradeManager.
                TestResultBus.subscribeToTestResults(this);
                PlayerActivity
                        .run(context, new TradeFlow()
                                .getTestsPlay(context));
            }
        });

        viewDiagnosticsReportButton = (AppCompatButton) rootView.findViewById(R.id.tradein_view_report_button);
        viewDiagnosticsReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a single-part, portrait play that shows TradeResultFragment with a back
                // action, runs it, and records that the summary button was pressed.
                PlayBuilder builder = new PlayBuilder()
                        .addPart(PartBuilder.Builder()
                                .fragment(TradeResultFragment.class,
                                        DeviceHealthFeature.ID + "/TradeResult")
                                .title(context.getString(R.string.health_checker__diagnostics_summary))
                                .actionBarBack(true)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.Standard)
                                .build());

                PlayerActivity.run(context, builder.build());
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
            }
        });

        // From this point TradeManager can call onTradeInfoReceived and the failure callbacks on
        // this fragment.
        TradeManager.getInstance(context).registerTradeInfo(this);

        return rootView;
    }

    /**
     * Shows an indefinite snackbar whose OK action requests the given permissions again. The text
     * view lookup can return null, so the max-lines change is guarded; five lines lets a long
     * explanation wrap instead of being cut off.
     */
    private void showPermissionSnackbar(final Activity activity, String errorMessage, final UserPermission[] permissions) {
        snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content),
                errorMessage,
                Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        snackbar
                .setAction(activity
                        .getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PermissionHelper.requestPermissions(activity, permissions);
                            }
                        })
                .show();
    }

    /**
     * Used when the system will no longer show the permission dialog. OK opens this app's details
     * screen in system Settings, built from the package name, where the user has to grant the
     * permission by hand.
     */
    private void showSettingsSnackbar(final Activity activity, String errorMessage) {
        snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content),
                errorMessage,
                Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Only the first entry of each array is read, because checkPermissionGranted and the
     * permission snackbar request a single permission at a time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        // When the permission is granted, checkPermissionGranted rechecks it and reloads the
        // views. When it is denied and no rationale should be shown, the user has blocked further
        // prompts, so only the Settings route is offered. A denial that still allows a rationale
        // does nothing here.
        if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionGranted(UserPermission.PHONE);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_PHONE_STATE)) {
                showSettingsSnackbar(getActivity(), "In order to proceed, you must enable the phone permission in Settings");
            }
        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionGranted(UserPermission.ACCOUNTS);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.GET_ACCOUNTS)) {
                showSettingsSnackbar(getActivity(), "In order to proceed, you must enable the accounts permission in Settings");
            }
        }
    }

    /**
     * Takes one of three routes. If the permission is already held, it reloads the trade state
     * through checkForStoredTradeInfo. If a rationale is due, it explains with a snackbar whose OK
     * makes the request. Otherwise it asks the system directly.
     */
    private void checkPermissionGranted(UserPermission userPermission) {
        if (PermissionHelper.hasPermission(context, userPermission)) {
            checkForStoredTradeInfo();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), userPermission.getManifestPermission())) {
            showPermissionSnackbar(getActivity(), context.getString(R.string.health_checker__identify_device_permission), new UserPermission[]{userPermission});
        } else {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{userPermission});
        }
    }

    /**
     * Dismisses an indefinite snackbar so it does not stay over the next page.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Rechecks only while this page is the selected one, so a resume on a page that is not visible
     * leaves its views as they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelected()) {
            checkForStoredTradeInfo();
        }
    }

    /**
     * Builds the screen from TradeManager's stored outcome. A SUCCESS outcome with a PRICE that
     * has not expired is turned into a TradeInfo and goes through the same checks as a live quote.
     * One that has expired shows EXPIRED. A SUCCESS outcome without a PRICE changes nothing on
     * screen. A FAIL outcome shows INELIGIBLE_QUOTE. No outcome, or any other state, shows START.
     */
    private void checkForStoredTradeInfo() {

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        Outcome valueOutcome = TradeManager.getInstance(context).getCurrentValueOutcome();
        TradeManager.getInstance(context).getStoredUpToValueOutcome();

        if (valueOutcome != null && valueOutcome.state == Outcome.State.SUCCESS) {
            if(valueOutcome.getValue("PRICE") != null) {
                if(!TradeOutcomeUtils.isExpired(valueOutcome)) {
                    tradeInfo = new TradeInfo();
                    tradeInfo.price = new Price();
                    tradeInfo.getPrice().setCurrencyCode((String) valueOutcome.getValue("CURRENCY_CODE"));
                    if(valueOutcome.getValue("EXPIRY") != null)
                        tradeInfo.getPrice().setExpiryDate((Date) valueOutcome.getValue("EXPIRY"));
                    tradeInfo.getPrice().setQuotedValue((String) valueOutcome.getValue("PRICE"));
                    // A stored successful outcome is treated as eligible, because only eligible
                    // replies carry a price.
                    tradeInfo.eligible = "TRUE";
                    // A non-empty QUOTEID makes ELIGIBLE show the actual-quote layout; a null or
                    // empty one gives the estimate layout.
                    tradeInfo.quoteId = (String) valueOutcome.getValue("QUOTEID");

                    // The first check that matches wins, so the order matters. A quote of "0" on a
                    // device with a secured lock screen shows ZEROVALUE, not LOCKPINENABLED. Only
                    // the exact string "0" counts; a value such as "0.00" goes on to the later
                    // checks.
                    if(tradeInfo.getPrice().getQuotedValue().equals("0")) {
                        setViews(ViewState.ZEROVALUE);
                    } else if(new UsageSummaryManager().isLockScreenSecured(context) && diagnosticsSettingsAdapter.isPinCheckEnabled()) {
                        setViews(ViewState.LOCKPINENABLED);
                    } else if(!UsageSummaryManager.isGoogleSignedOut(context)) {
                        if(PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                            setViews(ViewState.GOOGLENOTSIGNEDOUT);
                        } else {
                            setViews(ViewState.NOACCOUNTSPERMISSION);
                        }
                    } else {
                        setViews(ViewState.ELIGIBLE);
                    }
                } else {
                    setViews(ViewState.EXPIRED);
                }
            }
        } else if (valueOutcome != null && valueOutcome.state == Outcome.State.FAIL) {
            tradeInfo = new TradeInfo();
            tradeInfo.eligible = "FALSE";
            setViews(ViewState.INELIGIBLE_QUOTE);
        } else {
            // No outcome has been stored yet, so a spinner shows until a callback arrives.
            setViews(ViewState.START);
        }
    }

    /**
     * Sends an estimate request for this device. It uses the IMEI cached in settings first. If
     * none is cached and PHONE permission is held, it reads the device id and caches it even when
     * it is empty, but logs the IMEI event only when it is not empty. Without a cached value or
     * the permission the request goes out with no IMEI. The reply does not come back to this
     * method.
     */
    private void getEstimation(DiagnosticsSettingsAdapter diagnosticsSettingsAdapter) {
        DeviceTradeInfo deviceTradeInfo = new DeviceTradeInfo();

        String imeiString = diagnosticsSettingsAdapter.getDeviceImei();
        if (!TextUtils.isEmpty(imeiString)) {
            deviceTradeInfo.imei = imeiString;
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            deviceTradeInfo.imei = DeviceUtils.getDeviceId(context);
            diagnosticsSettingsAdapter.setDeviceImei(deviceTradeInfo.imei);
            if(!TextUtils.isEmpty(deviceTradeInfo.imei)) {
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
            }
        }
        new TradeWS(context).getEstimations(deviceTradeInfo);
    }

    /**
     * Applies one ViewState to the widgets. Each branch sets only the widgets it cares about, so
     * anything it leaves alone keeps whatever an earlier state gave it. NOPHONEPERMISSION and
     * NOACCOUNTSPERMISSION first apply INELIGIBLE by calling this method again, then overwrite its
     * text and button. It returns early when the fragment is not attached, because every branch
     * needs resources from the context.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("all")
    private void setViews(ViewState state) {

        if(!isAdded())
            return;


        // Twelve-hour clock with an AM/PM marker in English, shown in the device's time zone; only
        // the expiry line of an actual quote uses it.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mma", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());

        String marketingName = Hub.getSettings(context).getMarketingName();
        String couldBe = String.format(context.getString(R.string.health_checker__device_worth_up_to),  marketingName);
        Spannable whatToDoBeforeDateSpannable = new SpannableString(couldBe);
        // The accent span covers the first occurrence of the marketing name in the formatted text.
        // For example, if the name were "Pixel" inside "Your Pixel could be worth up to", the span
        // would run from 5 to 10. This relies on the format resource placing the name in the text,
        // because indexOf gives the range.
        whatToDoBeforeDateSpannable.setSpan(
                new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null))
                ,
                couldBe.indexOf(marketingName),
                couldBe.indexOf(marketingName) + (marketingName).length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Waiting state: a spinner, with the value, instructions and buttons hidden. INVISIBLE,
        // not GONE, keeps their space in the layout so nothing jumps when they appear.
        if (state == ViewState.START) {
            tradeInProgress.setVisibility(View.VISIBLE);
            tradeInIneligibleFrame.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            tradeExitButton.setVisibility(View.GONE);
            tradeInValue.setVisibility(View.INVISIBLE);
            tradeInInstructionsLayout.setVisibility(View.INVISIBLE);
            tradeInContinueButton.setVisibility(View.INVISIBLE);
            viewDiagnosticsReportButton.setVisibility(View.INVISIBLE);
            couldBeWorthText.setText(whatToDoBeforeDateSpannable);
        } else if(state == ViewState.ZEROVALUE) {
            // A zero quote shows the value with extra side padding and a "quote not available"
            // title. The diagnostics report button is the only action left.
            int physicalPadding = getResources().getDimensionPixelOffset(R.dimen.padding_for_trade_value);
            tradeInProgress.setVisibility(View.GONE);
            tradeInValue.setPadding(physicalPadding, 0, physicalPadding, 0);
            tradeInValue.setText(TradeOutcomeUtils.getTradeInfoPriceHtml(context, tradeInfo));
            tradeInValue.setVisibility(View.VISIBLE);
            couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
            couldBeWorthText.setVisibility(View.VISIBLE);
            tradeMainInstructionsText.setVisibility(View.GONE);
            String ineligibleString = context.getString(R.string.health_checker__tradein_quote_not_available);
            tradeInstructionsTitleText.setText(ineligibleString);
            tradeInstructionsTitleText.setVisibility(View.VISIBLE);
            viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
            tradeInContinueButton.setVisibility(View.GONE);
            tradeExitButton.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            tradeIdFrame.setVisibility(View.GONE);
            tradeInIneligibleFrame.setVisibility(View.GONE);
            textPushUp.start();
        } else if(state == ViewState.ELIGIBLE) {
            couldBeWorthText.setVisibility(View.VISIBLE);
            tradeInInstructionsLayout.setVisibility(View.VISIBLE);
            tradeInActionFrame.setVisibility(View.VISIBLE);
            tradeInProgress.setVisibility(View.GONE);
            tradeInIneligibleFrame.setVisibility(View.GONE);
            tradeInValue.setVisibility(View.VISIBLE);
            couldBeWorthText.setVisibility(View.VISIBLE);
            couldBeWorthText.setText(whatToDoBeforeDateSpannable);
            if(tradeInfo.quoteId != null && !tradeInfo.quoteId.equals("")) {
                //This is an actual quote
                tradeInValue.setText(TradeOutcomeUtils.getTradeInfoPriceHtml(context, tradeInfo));
                tradeInValue.setPadding(0, 0, 0, 0);
                tradeInValue.setVisibility(View.VISIBLE);
                couldBeWorthText.setText(HtmlUtils.fromHtml(context, context.getString(R.string.health_checker__tradein_value)));
                couldBeWorthText.setVisibility(View.VISIBLE);

                tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__finalise_trade));
                tradeInstructionsTitleText.setVisibility(View.VISIBLE);
                tradeMainInstructionsText.setText(context.getString(R.string.health_checker__bring_id_to_store));
                tradeMainInstructionsText.setVisibility(View.VISIBLE);
                // Inserts the quote id into the format text, then colors it and makes it bold.
                // Both spans are found with indexOf, so they land on the first place the id
                // appears in the text.
                String quickTradeID = String.format(context.getString(R.string.health_checker__tradein_id), tradeInfo.quoteId);
                Spannable quickTradeSpannable = new SpannableString(quickTradeID);
                quickTradeSpannable.setSpan(
                        new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null))
                        ,
                        quickTradeID.indexOf(tradeInfo.quoteId),
                        quickTradeID.indexOf(tradeInfo.quoteId) + (tradeInfo.quoteId).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                quickTradeSpannable.setSpan(
                        new StyleSpan(Typeface.BOLD)
                        ,
                        quickTradeID.indexOf(tradeInfo.quoteId),
                        quickTradeID.indexOf(tradeInfo.quoteId) + (tradeInfo.quoteId).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tradeIdTitleText.setText(quickTradeSpannable);
                tradeInNotInterested.setText(context.getString(R.string.health_checker__find_a_store));
                tradeInNotInterested.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                tradeInNotInterested.setVisibility(View.VISIBLE);
                tradeInNotInterested.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store locator in a web view part with a close action and no
                        // transition. It runs on the application context of the clicked view.
                        PlayerActivity.run(v.getContext().getApplicationContext(), PlayBuilder.Builder()
                                .addPart(PartBuilder.Builder()
                                        .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                        .title(context.getString(R.string.health_checker__find_a_store_title))
                                        .param("URL", TradeOutcomeUtils.getStoreLocatorUrl(context))
                                        .actionBarClose(true)
                                        .transition(PagerTransition.None)
                                        .build())
                                .build()
                        );
                    }
                });


                // If formatting throws, the expiry line is still shown, with an empty date. A
                // quote with no expiry date hides the line but keeps its space.
                String expiry = "";
                if(tradeInfo.getPrice().getExpiryDate() != null) {
                    try {
                        expiry = sdf.format(tradeInfo.getPrice().getExpiryDate());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    tradeExpiryText.setText(String.format(context.getString(R.string.health_checker__valid_until), expiry));
                    tradeExpiryText.setVisibility(View.VISIBLE);
                } else {
                    tradeExpiryText.setVisibility(View.INVISIBLE);
                }


                viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                tradeInContinueButton.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.GONE);
                tradeIdFrame.setVisibility(View.VISIBLE);

                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
            } else {
                //Only an estimate
                tradeInContinueButton.setVisibility(View.VISIBLE);
                tradeInValue.setText(TradeOutcomeUtils.getTradeInfoHtml(context, tradeInfo));
                tradeInValue.setPadding(0, 0, 0, 0);
                String estimateString = context.getString(R.string.health_checker__a_few_questions);
                tradeInstructionsTitleText.setText(estimateString);
                tradeInstructionsTitleText.setVisibility(View.VISIBLE);
                // The advice text is written in markdown. It is converted to an HTML string and
                // then to styled text for the TextView.
                CharSequence style = new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__advice_to_get_actual_quote));
                tradeMainInstructionsText.setText(Html.fromHtml(style.toString()));
                tradeMainInstructionsText.setVisibility(View.VISIBLE);
                tradeInValue.setVisibility(View.VISIBLE);
                tradeIdFrame.setVisibility(View.GONE);
                tradeInNotInterested.setVisibility(View.GONE);
                tradeExitButton.setVisibility(View.GONE);
                viewDiagnosticsReportButton.setVisibility(View.GONE);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
            }
            // Both ELIGIBLE layouts end with the slide-in, which then fades in the action frame.
            textPushUp.start();

        } else if (state == ViewState.LOCKPINENABLED) {
            // An eligible quote blocked by a secured lock screen while the PIN check is enabled.
            // The price is shown with advice to remove the lock. The trade id frame is INVISIBLE,
            // so it keeps its space.
            tradeInProgress.setVisibility(View.GONE);
            tradeInIneligibleFrame.setVisibility(View.GONE);
            tradeInValue.setText(TradeOutcomeUtils.getTradeInfoPriceHtml(context, tradeInfo));
            tradeInValue.setVisibility(View.VISIBLE);
            couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
            couldBeWorthText.setVisibility(View.VISIBLE);
            tradeIdFrame.setVisibility(View.INVISIBLE);
            String ineligibleString = context.getString(R.string.health_checker__device_locked_title);
            tradeInstructionsTitleText.setText(ineligibleString);
            tradeMainInstructionsText.setText(context.getString(R.string.health_checker__device_locked_advice));
            viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
            tradeExitButton.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            textPushUp.start();
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
        } else if (state == ViewState.GOOGLENOTSIGNEDOUT) {
            // An eligible quote while a Google account is still signed in. Same layout as the
            // lock-screen state, with sign-out advice instead.
            tradeInProgress.setVisibility(View.GONE);
            tradeInIneligibleFrame.setVisibility(View.GONE);
            tradeInValue.setText(TradeOutcomeUtils.getTradeInfoPriceHtml(context, tradeInfo));
            tradeInValue.setVisibility(View.VISIBLE);
            couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
            couldBeWorthText.setVisibility(View.VISIBLE);
            tradeIdFrame.setVisibility(View.INVISIBLE);
            String ineligibleString = context.getString(R.string.health_checker__google_sign_out);
            tradeInstructionsTitleText.setText(ineligibleString);
            tradeMainInstructionsText.setText(context.getString(R.string.health_checker__google_sign_out_explanation));
            viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
            tradeExitButton.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            textPushUp.start();
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
        } else if (state == ViewState.EXPIRED) {
            // A stored quote that has expired. "Start again" sends a new estimate request and then
            // returns to the spinner until the reply arrives.
            couldBeWorthText.setVisibility(View.INVISIBLE);
            tradeInInstructionsLayout.setVisibility(View.VISIBLE);
            tradeInActionFrame.setVisibility(View.VISIBLE);

            String ineligibleString = context.getString(R.string.health_checker__tradein_quote_expired);
            String ineligibleLower = context.getString(R.string.common__expired).toLowerCase();

            // The match is case-sensitive against the lower-cased word. If the sentence only
            // contains it capitalised, no span is applied and the ineligible text keeps whatever
            // it held before.
            if(ineligibleString.contains(ineligibleLower)) {
                Spannable ineligibleSpannable = new SpannableString(ineligibleString);
                ineligibleSpannable.setSpan(
                        new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null))
                        ,
                        ineligibleString.indexOf(ineligibleLower),
                        ineligibleString.indexOf(ineligibleLower) + (ineligibleLower).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tradeInIneligibleText.setText(ineligibleSpannable);
            }

            tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
            tradeInContinueButton.setVisibility(View.GONE);
            viewDiagnosticsReportButton.setVisibility(View.GONE);
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEstimation(new DiagnosticsSettingsAdapter(view.getContext()));
                    setViews(ViewState.START);
                }
            });
            tradeInIneligibleFrame.setVisibility(View.VISIBLE);
            tradeInNotInterested.setVisibility(View.GONE);

        } else if (state == ViewState.INELIGIBLE){
            // Ineligible estimate: the exit button completes the player's navigation. The same
            // accent span is applied to the word "ineligible" in the message.
            tradeInNotInterested.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            viewDiagnosticsReportButton.setVisibility(View.GONE);
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayer().nav().complete();
                }
            });

            String ineligibleString = context.getString(R.string.health_checker__tradein_ineligible);
            String ineligibleLower = context.getString(R.string.health_checker__ineligible).toLowerCase();

            if(ineligibleString.contains(ineligibleLower)) {
                Spannable ineligibleSpannable = new SpannableString(ineligibleString);
                ineligibleSpannable.setSpan(
                        new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null))
                        ,
                        ineligibleString.indexOf(ineligibleLower),
                        ineligibleString.indexOf(ineligibleLower) + (ineligibleLower).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tradeInIneligibleText.setText(ineligibleSpannable);
            }

            tradeInIneligibleFrame.setVisibility(View.VISIBLE);
        } else if (state == ViewState.INELIGIBLE_QUOTE){
            // Ineligible quote. The later lines in this branch override the earlier ones, so the
            // exit button ends up hidden and the report button visible.
            tradeInNotInterested.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            viewDiagnosticsReportButton.setVisibility(View.GONE);
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayer().nav().complete();
                }
            });

            String ineligibleString = context.getString(R.string.health_checker__tradein_ineligible);
            String ineligibleLower = context.getString(R.string.health_checker__ineligible).toLowerCase();

            if(ineligibleString.contains(ineligibleLower)) {
                Spannable ineligibleSpannable = new SpannableString(ineligibleString);
                ineligibleSpannable.setSpan(
                        new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null))
                        ,
                        ineligibleString.indexOf(ineligibleLower),
                        ineligibleString.indexOf(ineligibleLower) + (ineligibleLower).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tradeInIneligibleText.setText(ineligibleSpannable);
            }

            tradeInIneligibleFrame.setVisibility(View.VISIBLE);
            viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
            tradeExitButton.setVisibility(View.GONE);

            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);
        } else if(state == ViewState.NOPHONEPERMISSION) {
            // Builds on the INELIGIBLE layout, then replaces the message and turns the button into
            // an OK that goes through checkPermissionGranted for PHONE.
            setViews(ViewState.INELIGIBLE);
            AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.IMEI_NOT_CAPTURED_ESTIMATE);
            String noImeiString = context.getString(R.string.health_checker__phone_permission);
            tradeInIneligibleText.setText(noImeiString);
            tradeExitButton.setText(context.getString(R.string.common__ok));
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissionGranted(UserPermission.PHONE);
                }
            });
        } else if(state == ViewState.NOACCOUNTSPERMISSION) {
            // Same pattern as the phone case, for ACCOUNTS. The message is HTML, rendered through
            // HtmlUtils.
            setViews(ViewState.INELIGIBLE);
            tradeInIneligibleText.setText(HtmlUtils.fromHtml(context, context.getString(R.string.health_checker__no_accounts_permission_text)));
            tradeExitButton.setText(context.getString(R.string.common__ok));
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissionGranted(UserPermission.ACCOUNTS);
                }
            });
        } else if (state == ViewState.NOINTERNET) {
            // Network failure. The retry first shows the spinner, then repeats the estimate
            // request or, when quoteFailed is set, asks TradeManager for quotes using the
            // session's device trade info.
            tradeInProgress.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            viewDiagnosticsReportButton.setVisibility(View.GONE);
            tradeInIneligibleText.setText(context.getString(R.string.health_checker__connection_failure));
            tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setViews(ViewState.START);
                    if(!quoteFailed) {
                        getEstimation(new DiagnosticsSettingsAdapter(context));
                    } else {
                        TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getDeviceTradeInfo());
                    }
                }
            });
            tradeInIneligibleFrame.setVisibility(View.VISIBLE);
        } else if (state == ViewState.SERVERERROR) {
            // Non-network failure, with the same retry rule as NOINTERNET but a different message.
            tradeInProgress.setVisibility(View.GONE);
            tradeInNotInterested.setVisibility(View.GONE);
            tradeInContinueButton.setVisibility(View.GONE);
            viewDiagnosticsReportButton.setVisibility(View.GONE);
            tradeInIneligibleText.setText(context.getString(R.string.health_checker__estimate_failure));
            tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
            tradeExitButton.setVisibility(View.VISIBLE);
            tradeExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setViews(ViewState.START);
                    if(!quoteFailed) {
                        getEstimation(new DiagnosticsSettingsAdapter(context));
                    } else {
                        TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getDeviceTradeInfo());
                    }
                }
            });
            tradeInIneligibleFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters so TradeManager stops calling into a fragment whose views have been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TradeManager.getInstance(context).unregisterTradeInfo(this);
    }

    /**
     * Handles a reply passed on by TradeManager. The field is assigned before setViews runs
     * because the ELIGIBLE and price states read it. An estimate leads to ELIGIBLE or INELIGIBLE.
     * An actual quote goes through the same ordered checks as the stored path, and an ineligible
     * quote shows INELIGIBLE_QUOTE.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onTradeInfoReceived(TradeInfo quickQuote) {
        tradeInfo = quickQuote;
        // Hides the spinner right away. The state applied below then decides what replaces it.
        tradeInProgress.setVisibility(View.INVISIBLE);
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        if(quickQuote.isEstimate) {
            if(quickQuote.eligible.equalsIgnoreCase("TRUE")) {
                setViews(ViewState.ELIGIBLE);
            } else {
                setViews(ViewState.INELIGIBLE);
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
            }

            // After a fresh estimate, an expired stored outcome is deleted, so the next
            // checkForStoredTradeInfo does not show EXPIRED again.
            Outcome valueOutcome = TradeManager.getInstance(context).getCurrentValueOutcome();
            if (valueOutcome != null && TradeOutcomeUtils.isExpired(valueOutcome)) {
                TradeManager.getInstance(context).deleteOutcome(valueOutcome);
            }

        } else if (quickQuote.eligible.equalsIgnoreCase("TRUE")) {
            if(quickQuote.getPrice().getQuotedValue().equals("0")) {
                setViews(ViewState.ZEROVALUE);
            } else if(new UsageSummaryManager().isLockScreenSecured(context) && diagnosticsSettingsAdapter.isPinCheckEnabled()) {
                setViews(ViewState.LOCKPINENABLED);
            } else if(!UsageSummaryManager.isGoogleSignedOut(context)) {
                if(PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                    setViews(ViewState.GOOGLENOTSIGNEDOUT);
                } else {
                    setViews(ViewState.NOACCOUNTSPERMISSION);
                }
            } else {
                setViews(ViewState.ELIGIBLE);
            }
        } else {
            setViews(ViewState.INELIGIBLE_QUOTE);
        }
    }

    /**
     * Records that the estimate request failed, so the retry buttons repeat the estimate, with the
     * same views as a failed quote.
     */
    @Override
    public void onTradeEstimationFailed(RetrofitError e) {
        quoteFailed = false;
        // In Retrofit, a NETWORK error means no response arrived, so it maps to NOINTERNET. HTTP,
        // conversion and unexpected errors all map to SERVERERROR.
        if(e.getKind().equals(RetrofitError.Kind.NETWORK)) {
            setViews(ViewState.NOINTERNET);
        } else {
            setViews(ViewState.SERVERERROR);
        }
    }

    @Override
    public void onTradeQuoteFailed(RetrofitError e) {
        // Set before the views change, so the retry button created in setViews asks for quotes
        // again rather than an estimate.
        quoteFailed = true;
        if(e.getKind().equals(RetrofitError.Kind.NETWORK)) {
            setViews(ViewState.NOINTERNET);
        } else {
            setViews(ViewState.SERVERERROR);
            // Non-network quote failures are also reported to the analytics tracker as an
            // exception.
            AnalyticsTracker.sendException(context, "TradeInfo Failure", "", e);
        }
    }

    /**
     * Screens this fragment can show. Each value matches one branch of setViews.
     */
    private enum  ViewState {
        /**
         * Spinner while waiting for stored or network trade data.
         */
        START,
        ELIGIBLE,
        INELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        LOCKPINENABLED,
        GOOGLENOTSIGNEDOUT,
        /**
         * A stored successful quote whose expiry has passed, according to
         * TradeOutcomeUtils.isExpired.
         */
        EXPIRED,
        SERVERERROR,
        NOINTERNET,
        /**
         * Handled in setViews as INELIGIBLE with a phone-permission message and an OK button that
         * asks for the permission.
         */
        NOPHONEPERMISSION,
        NOACCOUNTSPERMISSION,
    }
}
