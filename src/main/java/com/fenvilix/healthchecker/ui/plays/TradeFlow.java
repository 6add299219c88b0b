/*
 * Chooses which screen sequence (a Play) the trade-in player shows next by reading stored
 * settings, trade storage and device state each time getPlay runs. The checks run in a fixed
 * order: the test-config screen, then the provider-reading screen, then the provider chooser, then
 * colour selection, then the quote screens, then a non-phone screen, and finally the estimation
 * screen. Completion events call getPlay again and replace the current Play with the result, so
 * the flow moves forward through what each finished screen left in storage. getTestsPlay builds
 * the test run separately, and its completion event requests quotes and broadcasts that the tests
 * are done.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.features.provider.ProvidersFragment;
import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.celldata.CellDataBackgroundTest;
import com.fenvilix.healthchecker.session.evaluation.tests.wifi.WifiBackgroundTest;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.storage.SharedPrefsBatteryConfigStorage;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.fragments.ReadProvidersFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.EstimationFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.OnlineQuoteFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.QuoteSelectFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.RetailQuoteFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.TestsConfigFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.TradeConditionFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.WifiTabletFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

import java.util.Hashtable;
import java.util.List;

/**
 * Stateless apart from the static drawer flag, so the nested completion events can create a new
 * instance and call getPlay to work out the next step.
 */
public class TradeFlow implements IPlay {
    private static final String TAG = "TradeFlow";
    /**
     * Static and rewritten at the start of every getPlay. getQuoteScreenPlay also reads it, so a
     * direct call to that method before any getPlay sees the default false and adds no drawer.
     */
    private static boolean addNavDrawer;

    @Override
    public Play getPlay(Context context) {
        // Read first so that every part built later in this call, including those from
        // getQuoteScreenPlay, uses the current resource value.
        addNavDrawer = context.getResources().getBoolean(R.bool.showDrawerNavigation);
        try {
            // A NotAvailableException thrown anywhere inside this try is caught at the end of the
            // method and makes getPlay return null.
            TestLauncher.isConfigured(context);

            PlayBuilder builder = new PlayBuilder();

            ISettings settings = Hub.getSettings(context);
            String providersJson = settings.getTradeProviders();
            SharedPrefsBatteryConfigStorage storage = new SharedPrefsBatteryConfigStorage(context);
            // The config screen appears only while there are no stored test configs and it has not
            // been shown yet. TestConfigPlayComplete sets the shown flag, so a later call moves
            // past this check even if the config list is still empty.
            if (storage.getTestConfigs().isEmpty() && !storage.isTestConfigPlayShown()) {
                Log.d(TAG, "getTestConfigScreenPlay()");
                return getTestConfigScreenPlay(context);
            }

            ProviderList list = null;
            List<ProviderDto> providerDTOs = null;
            // A null or empty JSON string leaves providerDTOs null, which sends the flow to the
            // read-providers screen further down.
            if (!TextUtils.isEmpty(providersJson)) {
                Gson gson = new Gson();
                list = gson.fromJson(providersJson, ProviderList.class);
                providerDTOs = list.getData();
            }

            DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

            // Maps each provider's region to its name. A later provider with the same region
            // overwrites the earlier one, and the map is only used to detect repeats.
            Hashtable<String, String> regions = new Hashtable<>();

            if (providerDTOs != null && !providerDTOs.isEmpty()) {
                boolean singleCountryAndProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);
                // The chooser shows only while no provider is picked. It appears for more than one
                // provider, or for exactly one when the single-country resource flag asks for it.
                // With one provider and the flag off, that provider is stored as the one chosen.
                if (TextUtils.isEmpty(settings.getTradeProviderId()) && ((singleCountryAndProvider && providerDTOs.size() == 1) || providerDTOs.size() > 1)) {
                    Log.d(TAG, "getProviderScreenPlay()");
                    // Example: providers in regions X, Y, X. At the third provider, containsKey(X)
                    // is true, so the flag becomes true.
                    boolean hasDuplicateRegions = false;
                    for (ProviderDto provider : providerDTOs) {
                        String region = provider.getRegion();
                        String providerName = provider.getName();
                        if (regions.containsKey(region)) {
                            hasDuplicateRegions = true;
                        }
                        regions.put(region, providerName);
                    }
                    return getProviderScreenPlay(context, hasDuplicateRegions);
                } else {
                    // Covers one provider with the single-country flag off: that provider's name
                    // is stored as the trade provider id. The same branch runs when a provider is
                    // already chosen.
                    if (TextUtils.isEmpty(settings.getTradeProviderId())) {
                        settings.setTradeProviderId(providerDTOs.get(0).getName());
                    }
                    // The colour Play is built before the provider is checked. It is returned only
                    // when it is non-null and the chosen provider requires a colour. Otherwise
                    // control falls through to the quote check.
                    DeviceColourSelectionPlay colourPlay = new DeviceColourSelectionPlay();
                    colourPlay.setCompleteEvent(PartCompleteEvent.class);
                    Play play = colourPlay.getPlay(context);
                    // Provider ids are compared against provider names, which matches the name
                    // stored as the id at the setTradeProviderId call above.
                    if (play != null && this.isColourSelectionEnabledForProvider(settings.getTradeProviderId(), providerDTOs)) {
                        return play;
                    }
                }
            } else {
                Log.d(TAG, "getReadProviderScreenPlay()");
                return getReadProviderScreenPlay(context);
            }

            // Once the trade manager holds a quote outcome, the quote screens take the place of
            // the estimation screen.
            if (TradeManager.getInstance(context).isQuoteOutcome()) {
                return getQuoteScreenPlay(context);
            }

            // A device that is not treated as a phone gets only the Wi-Fi tablet screen. Unlike
            // the estimation screen, that screen has the back button and no drawer extension.
            if (!doTelephonyCheck(context)) {
                PartBuilder wifiTablet = PartBuilder.Builder()
                        .fragment(WifiTabletFragment.class, DeviceHealthFeature.ID + "/WifiTabletScreen")
                        .title(context.getString(R.string.health_checker__trade_summary))
                        .actionBarBack(true)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.Standard);

                builder.addPart(wifiTablet.build());

                return builder.build();
            }

            // The estimation screen disables the action-bar back button and takes the drawer
            // extension only when the resource flag is on.
            PartBuilder estimation = PartBuilder.Builder()
                    .fragment(EstimationFragment.class, DeviceHealthFeature.ID + "/EstimationScreen")
                    .title(context.getString(R.string.health_checker__trade_summary))
                    .actionBarBack(false)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.Standard);
            if (TradeFlow.addNavDrawer) {
                estimation.extension(DrawerPlugin.class);
            }
            builder.addPart(estimation.build());

            // The Buddy menu entry is added only when the diagnostics settings enable it. A
            // NotAvailableException from launching the test is printed and goes no further.
            if (diagnosticsSettingsAdapter.isBuddyEnabled()) {
                builder.addMenuItem("Buddy", FontAwesome.Icon.faw_camera, new MenuEntry.IMenuExecute() {
                    @Override
                    public void execute(IPlayer player) {
                        try {
                            TestLauncher.launchTest(player.getApplicationContext(), TestType.DEVICE_BUDDY_BUDDY);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return builder.build();
        } catch (NotAvailableException ignored) {
        }
        // Reached only through the caught NotAvailableException. Callers that replace the current
        // Play with this result receive null.
        return null;
    }

    /**
     * Each background test runs only if the parser reports its key as enabled. Errors from the
     * cellular test are not caught here, so they propagate to the caller.
     */
    public void launchBackgroundTests(Context context) {
        TestConfigParser parser = new TestConfigParser();
        if (parser.isTestEnabled(context, "network-cellular")) {
            Log.d(TAG, "Cell Data background test starting...");
            CellDataBackgroundTest cellDataBackgroundTest = new CellDataBackgroundTest(context);
            cellDataBackgroundTest.runTest();
        }

        if (parser.isTestEnabled(context, "network-wifi")) {
            try {
                Log.d(TAG, "Wifi background test starting...");
                WifiBackgroundTest wifiTest = new WifiBackgroundTest(context);
                wifiTest.runTest();
            } catch (Exception e) {
                TestResult testResult = new TestResult(TestResultType.DEVICE_WIFI);
                testResult.setState("INDETERMINATE");
                TestResultBus.onTestResult(testResult);
                Log.d(TAG, "Wifi Test could not be run - " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true at the first provider whose name equals the id and which requires a colour. A
     * null id or an empty list gives false.
     */
    private boolean isColourSelectionEnabledForProvider(String curProviderId, List<ProviderDto> providers) {
        for (ProviderDto provider : providers) {
            if (provider.getName().equals(curProviderId) && provider.isColourRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the single provider-chooser part. PartCompleteEvent re-runs getPlay once the chooser
     * finishes.
     */
    private Play getProviderScreenPlay(Context context, boolean hasDuplicateRegions) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getProviderIdPart(context));
        builder.addEvent(PartCompleteEvent.class);
        return builder.build();
    }

    /**
     * Shown when no provider JSON is stored. On completion, PartCompleteEvent re-evaluates the
     * whole flow.
     */
    private Play getReadProviderScreenPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getReadProviderPart(context));
        builder.addEvent(PartCompleteEvent.class);
        return builder.build();
    }

    /**
     * Uses TestConfigPlayComplete rather than PartCompleteEvent so that the shown flag is recorded
     * before the flow is re-evaluated.
     */
    private Play getTestConfigScreenPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getTestsConfigPart(context));
        builder.addEvent(TestConfigPlayComplete.class);
        return builder.build();
    }

    /**
     * Two outcomes lead to the quote-select screen. Only a primary outcome leads to the retail or
     * online quote screen. With no primary outcome, the method returns an empty new Play with no
     * parts.
     */
    public Play getQuoteScreenPlay(Context context) {

        Outcome primaryOutcome = TradeManager.getInstance(context).getPrimaryOutcome();
        Outcome secondaryOutcome = TradeManager.getInstance(context).getSecondaryOutcome();

        Play quoteFlowPlay = new Play();

        if (primaryOutcome != null) {
            if (secondaryOutcome != null) {
                PartBuilder quoteSelect = PartBuilder.Builder()
                        .fragment(QuoteSelectFragment.class, DeviceHealthFeature.ID + "/QuoteSelect")
                        .title(context.getString(R.string.health_checker__trade_summary))
                        .actionBarBack(false)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.Standard);

                if (addNavDrawer) {
                    quoteSelect.extension(DrawerPlugin.class);
                }

                PlayBuilder s = new PlayBuilder();
                s.addPart(quoteSelect.build());
                quoteFlowPlay = s.build();
            } else {
                // The flow type is read from the primary outcome's values and cast to String. For
                // example, "retail" matches case-insensitively and gives RetailQuote, while
                // "ONLINE" or any other value gives OnlineQuote.
                String tradeInFlowType = (String) primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE);

                if (tradeInFlowType.equalsIgnoreCase("RETAIL")) {
                    PartBuilder retailQuote = PartBuilder.Builder()
                            .fragment(RetailQuoteFragment.class, DeviceHealthFeature.ID + "/RetailQuote")
                            .param("FlowPosition", 1)
                            .title(context.getString(R.string.health_checker__diagnostics_summary))
                            .actionBarBack(false)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);

                    if (addNavDrawer) {
                        retailQuote.extension(DrawerPlugin.class);
                    }

                    PlayBuilder s = new PlayBuilder();
                    s.addPart(retailQuote.build());
                    quoteFlowPlay = s.build();
                } else {
                    PartBuilder onlineQuote = PartBuilder.Builder()
                            .fragment(OnlineQuoteFragment.class, DeviceHealthFeature.ID + "/OnlineQuote")
                            .param("FlowPosition", 1)
                            .title(context.getString(R.string.health_checker__diagnostics_summary))
                            .actionBarBack(false)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);

                    if (addNavDrawer) {
                        onlineQuote.extension(DrawerPlugin.class);
                    }

                    PlayBuilder s = new PlayBuilder();
                    s.addPart(onlineQuote.build());
                    quoteFlowPlay = s.build();
                }
            }
        }
        return quoteFlowPlay;
    }

    /**
     * Builds the test run from the stored test configs and follows it with the trade condition
     * screen.
     */
    public Play getTestsPlay(Context context) {

        SharedPrefsBatteryConfigStorage sharedPrefsBatteryConfigStorage = new SharedPrefsBatteryConfigStorage(context.getApplicationContext());
        // Background tests run at most once per stored flag. The flag is set only after
        // launchBackgroundTests returns, so an exception from the cellular test leaves it false
        // and the tests run again next time.
        if (!sharedPrefsBatteryConfigStorage.isBackgroundTestsCompleted()) {
            Log.d(TAG, "launch Wifi and Cell Data BackgroundTests()");
            launchBackgroundTests(context);
            sharedPrefsBatteryConfigStorage.setBackgroundTestsCompleted(true);
        }

        PlayBuilder builder = new PlayBuilder();

        TestConfigParser parser = new TestConfigParser();
        List<TestType> types = parser.parseConfig(sharedPrefsBatteryConfigStorage.getTestConfigs());
        TestSequencePlay playEnum = new TestSequencePlay(types);
        Play testSequencePlay = playEnum.getPlay(context);
        // The test sequence is merged in only when it is non-null and has parts. With an empty
        // config list, the Play holds only the condition parts.
        if (testSequencePlay != null && testSequencePlay.hasParts()) {
            builder.play(testSequencePlay);
        }

        DeviceConditionScene deviceConditionScene = new DeviceConditionScene(TradeConditionFragment.class, null);
        Play conditionPlay = deviceConditionScene.getPlay(context);
        builder.addParts(conditionPlay);
        // Clears the builder's events before registering AllTestsCompleteEvent, so finishing this
        // Play triggers that event.
        builder.clearEvents().addEvent(AllTestsCompleteEvent.class);

        return builder.build();
    }

    /**
     * The chooser fragment is given FEATURE_TYPE TRADE_UP, keeps a back stack and switches without
     * a pager transition.
     */
    private Part getProviderIdPart(Context context) {
        PartBuilder providerPart = new PartBuilder();
        providerPart.fragment(ProvidersFragment.class, DeviceHealthFeature.ID + "/ChooseRegionsScreen")
                .title(context.getString(R.string.hub__app_name))
                .param("FEATURE_TYPE", "TRADE_UP")
                .actionBarBack(false)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return providerPart.build();
    }

    private Part getReadProviderPart(Context context) {
        PartBuilder providerPart = new PartBuilder();
        providerPart.fragment(ReadProvidersFragment.class, DeviceHealthFeature.ID + "/ReadProvidersScreen")
                .title(context.getString(R.string.hub__app_name))
                .orientation(Orientation.Portrait)
                .backStack(true)
                .transition(PagerTransition.None);

        return providerPart.build();
    }

    private Part getTestsConfigPart(Context context) {
        PartBuilder testsConfigScreen = new PartBuilder();
        testsConfigScreen.fragment(TestsConfigFragment.class, DeviceHealthFeature.ID + "/TestsConfigScreen")
                .title(context.getString(R.string.hub__app_name))
                .orientation(Orientation.Portrait)
                .backStack(true)
                .transition(PagerTransition.None);

        return testsConfigScreen.build();
    }

    private boolean doTelephonyCheck(Context context) {
        // When the telephony service is unavailable the manager is null, so the check returns
        // false and the Wi-Fi tablet screen is shown.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Counts as a phone when the radio type is not NONE or getImei gives a non-empty value.
        // getImei returns "" rather than null in most paths, so an empty result means no IMEI was
        // found.
        return telephonyManager != null && (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE || !TextUtils.isEmpty(getImei(context, telephonyManager)));
    }

    /**
     * An IMEI stored in the diagnostics settings takes priority. Otherwise the value comes from
     * getDeviceId, and a SecurityException leaves the result as an empty string. getDeviceId can
     * also return null, which TextUtils.isEmpty treats as empty.
     */
    @SuppressLint("MissingPermission")
    public String getImei(Context context, TelephonyManager tm) {
        String result = "";
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        if (!TextUtils.isEmpty(diagnosticsSettingsAdapter.getDeviceImei())) {
            result = diagnosticsSettingsAdapter.getDeviceImei();
        } else if (tm != null) {
            try {
                result = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * On completion, the flag must be stored before getPlay runs again. Otherwise, with no configs
     * saved, getPlay would return this same config screen. A non-complete result cancels
     * navigation.
     */
    public static class TestConfigPlayComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            if (complete) {
                SharedPrefsBatteryConfigStorage sharedPrefsBatteryConfigStorage = new SharedPrefsBatteryConfigStorage(context.getApplicationContext());
                sharedPrefsBatteryConfigStorage.setTestConfigPlayShown(true);
                player.nav().replace(new TradeFlow().getPlay(context));
            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * Replaces the finished Play with a freshly computed one. The next screen depends on what the
     * finished part left in settings and storage, such as a chosen provider id.
     */
    public static class PartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            if (complete) {
                player.nav().replace(new TradeFlow().getPlay(context));
            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * Runs only for the Play built by getTestsPlay. On success, it requests quotes for the current
     * or stored device trade info, which lets a later getPlay find a quote outcome.
     */
    public static class AllTestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            if (complete) {

                TradeManager.getInstance(context).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());

                // The broadcast has only an action set and is sent through the application
                // context, so any receiver registered for that action receives it.
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("com.fenvilix.healthchecker.TESTS_COMPLETE");

                context.getApplicationContext().sendBroadcast(notifyIntent);

                // Completes navigation after the quote request and the broadcast are issued. A
                // non-complete result only cancels, with no quotes requested and no broadcast.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
