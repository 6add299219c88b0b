/*
 * Plugs the device health checks into the host app as a configurable feature. It names the
 * feature, declares camera and storage permissions, keeps DeviceHealthConfigParser subscribed
 * while active, and supplies a home card and summary cards. launch picks a flow and runs it in
 * PlayerActivity, after it first installs a StandardTestManager in the DiagnosticsSession. On
 * Android M and above it also sends the device identifier to the server when none is stored. Its
 * own DiagnosticsSettingsAdapter holds that identifier and the trade switch, while the inherited
 * settingsAdapter supplies feature states and the tag code.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.StandardTestManager;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.DeviceHealthConfigParser;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;
import com.fenvilix.healthchecker.ui.plays.InsuranceFlow;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceHealthFeature extends ConfigFeatureBase {

    /**
     * Taken from the DeviceHealth enum name; getFeatureId returns it, and it is also the log tag
     * when the identifier update fails.
     */
    public static String ID = ConfigFeature.DeviceHealth.toString();

    public static final String GLASS_TEST_ONLY_SCENE = "GLASSTESTONLY";
    public static final String BUTTON_TESTS_SCENE = "BUTTONTESTSONLY";
    public static final String ALL_TESTS_SCENE = "ALLTESTS";
    public static final String GENERIC_RESULTS_SCENE = "RESULTS";

    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;

    @Override
    public UserPermission[] getUserPermissions() {
        return UserPermission.builder()
                .add(UserPermission.CAMERA)
                .add(UserPermission.STORAGE)
                .build();
    }

    public DeviceHealthFeature(Context context) {
        super(context);
        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.DeviceHealth;
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.health_checker__title_activity_health_checker);
    }

    /**
     * shutDown removes the parser by class, so each call to initialise should be paired with a
     * call to shutDown.
     */
    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(new DeviceHealthConfigParser());
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context).events().unSubscribe(DeviceHealthConfigParser.class);
    }

    @Override
    public boolean launch(String... sceneName) {

        // Double check if feature is enabled before running the diagnostics
        if (!settingsAdapter.getFeatureState(getConfigFeature()).equals(ConfigFeatureState.ENABLED)) {
            return false;
        }

        // A standard manager is set before any branching, so every path starts with it; only the
        // trade branch below replaces it with a TradeTestManager.
        DiagnosticsSession.get(context).setTestSessionManager(new StandardTestManager(context));

        // The identifier check runs only on Android M or later, and it is asynchronous, so launch
        // carries on without waiting for the server.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndUpdateImei();
        }

        PlayBuilder builder = new PlayBuilder();

        // With no scene name the flow is chosen by priority: trade when enabled, else insurance
        // when that feature is enabled, else plain diagnostics. Given a scene, as in
        // launch("GLASSTESTONLY"), only sceneName[0] is used: the call hands off to the
        // DeviceTests feature and returns that result without running a play here.
        if (sceneName == null || sceneName.length == 0){
            if (diagnosticsSettingsAdapter.tradeEnabled()){

                DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
                builder.play(new TradeFlow().getPlay(context));
            }else if (settingsAdapter.getFeatureState(ConfigFeature.Insurance) == ConfigFeatureState.ENABLED) {
                builder.play(new InsuranceFlow().getPlay(context));
            }else{
                builder.play(new Diagnostics().getPlay(context));
            }
        }else{
            return Hub.getInstance(context).launch("DeviceTests", sceneName[0]);
        }

        // Returns false when the chosen flow added no parts, so nothing is started.
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
            return true;
        }

        return false;
    }

    /**
     * Acts only when no identifier is stored and the phone permission is granted. The identifier
     * is stored only after the server accepts it, so a failed PUT is tried again on the next
     * launch.
     */
    private void checkAndUpdateImei() {

        String deviceImei = diagnosticsSettingsAdapter.getDeviceImei();

        if (TextUtils.isEmpty(deviceImei)
                && PermissionHelper.hasPermission(context, UserPermission.PHONE)){

            final String deviceId = DeviceUtils.getDeviceId(context);
            DeviceDTO deviceDTO = new DeviceDTO();
            deviceDTO.setIMEI(deviceId);
            UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
            // The device is addressed by the tag code from the shared settings, and failures are
            // only logged.
            updateDeviceService.put(settingsAdapter.getTagCode(),deviceDTO, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onImeiUpdated((Response)o, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(ID, error.toString());
                }

                // Saves the identifier captured before the call and records the analytics event
                // for completion.
                public void onImeiUpdated(Response response, Response response2){
                    diagnosticsSettingsAdapter.setDeviceImei(deviceId);
                    AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
                }
            });
        }
    }

    /**
     * Builds one card whose enabled state is evaluated with a fresh adapter from the card's
     * context; it stays enabled unless DeviceHealth is DISABLED, so every other state keeps it
     * enabled.
     */
    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(
                        new Card(context, R.layout.diagnostics_card)
                                .aspect(ICardView.Aspect.None)
                                .enabled(new IEvaluate() {
                                    @Override
                                    public boolean evaluate(Card card) {

                                        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter
                                                = new DiagnosticsSettingsAdapter(card.getContext());

                                        return diagnosticsSettingsAdapter.getFeatureState(ConfigFeature.DeviceHealth) != ConfigFeatureState.DISABLED;
                                    }
                                })
                                .addClickEvent(R.id.card_view, new ICallback() {
                                    @Override
                                    public void callback(View view, Card card) {
                                        // A tap first tries the register or upsell path; only when
                                        // that returns false does it launch this feature, with no
                                        // scene name.
                                        if (!UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.DeviceHealth))
                                            Hub.getInstance(context).launch(getFeatureId());
                                    }
                                })
                ).build();
    }

    /**
     * Adds the trade-in summary card, then a not-registered card and a not-protected card; those
     * two share the section title and icon and differ only in message and in the register or
     * upsell variant.
     */
    @Override
    public List<ICardView> getSummaryCards() {

        CardBuilder cardBuilder = new CardBuilder();
        SummaryUpsellCards summaryUpsellCards;
        String section = context.getString(R.string.health_checker__title_section_4);
        String message = context.getString(R.string.health_checker__not_registered);
        int icon = R.drawable.ic_diagnostics_card;

        cardBuilder.add(TradeInCards.getTradeInSummaryCard(context));

        summaryUpsellCards = new SummaryUpsellCards(section, message, icon, context);
        cardBuilder.add(summaryUpsellCards.getRegisterSummaryCard(ConfigFeature.DeviceHealth));

        message = context.getString(R.string.health_checker__not_protected);
        summaryUpsellCards = new SummaryUpsellCards(section, message, icon, context);
        cardBuilder.add(summaryUpsellCards.getUpsellSummaryCard(ConfigFeature.DeviceHealth));

        return cardBuilder.build();
    }

}
