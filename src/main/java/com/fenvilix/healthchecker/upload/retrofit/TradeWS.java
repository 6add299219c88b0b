/*
 * Asks the trade-in API for quotes and price estimates for this device, sending one request per
 * sales channel of the selected provider. Provider and channel data come from a JSON string in the
 * diagnostics settings, which getChannels parses again on each call, while the tag code is read
 * once in the constructor. Each reply is labelled with its channel's position and type and handed
 * to TradeManager, which is also told of each failure. post, postEstimations and getTests make
 * single calls whose replies go only to a callback the caller supplies.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class TradeWS {
    /**
     * Provider name used when settings ask for the default provider; it must match a provider name
     * in the stored provider list exactly, or getChannels returns null and nothing is sent.
     */
    private static final String DEFAULT_ID ="DEFAULT";
    private static final String TAG = "TradeWS";
    private static final int NETWORK_CALL_TIMEOUT = 60;
    private Context context;
    private String tagCode;
    private TradeInterface service;
    private DiagnosticsSettingsAdapter settings;

    public TradeWS(final Context ctx) {
        context = ctx;
        settings = new DiagnosticsSettingsAdapter(ctx);
        // Read once here, so getQuotes, getEstimations and getTests use the tag code that was
        // current at construction, while post and postEstimations take theirs as an argument.
        tagCode = settings.getTagCode();

        String uri = settings.getDiagnosticsUrl() + "/api/v5/tradein/";

        service = ServiceGenerator.createService(TradeInterface.class, ServiceConfig.Create(ctx)
                .hmac(new DeviceKeys(ctx))
                .timeout(NETWORK_CALL_TIMEOUT)
                .endPoint(uri)
        );
    }

    /**
     * Sends one asynchronous quote request per channel of the chosen provider, all carrying the
     * same questionnaire. For example, a provider with two channels yields two POSTs and up to two
     * handleQuote or notifyQuoteFailed calls, in whatever order the replies arrive. If the
     * provider is not in the stored list, nothing is sent and TradeManager hears nothing.
     */
    public void getQuotes(CompletedQuestionnaire questionnaire) {
        String providerId;
        // The default-provider flag takes precedence over the stored trade provider id.
        if (settings.shouldUseDefaultProvider()) {
            providerId = DEFAULT_ID;
        } else {
            providerId = settings.getTradeProviderId();
        }

        List<ChannelDto> channels = getChannels(providerId);
        if (channels != null) {
            for (ChannelDto channel: channels) {
                long testSessionId = settings.getTestSessionId();
                String channelName = channel.getName();
                service.getQuotes(tagCode, testSessionId, providerId, channelName, questionnaire, new Callback<TradeInfo>() {
                    @Override
                    public void success(TradeInfo tradeInfo, Response response) {
                        handleResponse(tradeInfo, response);
                    }
                    public void handleResponse(TradeInfo tradeInfo, Response response) {
                        // A null body is dropped without telling TradeManager, so that channel
                        // reports neither a quote nor a failure.
                        if (tradeInfo != null) {
                            // The callback captures its loop's channel, so each reply is labelled
                            // with the position and type of the channel it was requested for.
                            tradeInfo.setFlowPosition(channel.getPosition());
                            tradeInfo.setFlowType(channel.getType());
                            TradeManager.getInstance(context).handleQuote(tradeInfo);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.e(TAG, retrofitError.toString());
                        TradeManager.getInstance(context).notifyQuoteFailed(retrofitError);
                    }
                });
            }
        }
    }

    /**
     * Fetches a price estimate per channel with a GET. The chosen provider id and the selected
     * colour are written into the info argument, but the request itself carries only the tag code,
     * the provider id and the channel name. In the non-default case the id comes from
     * getProviderId, whereas getQuotes reads getTradeProviderId.
     */
    public void getEstimations(DeviceTradeInfo info) {
        //update provider info
        if (settings.shouldUseDefaultProvider()) {
            info.setProviderId(DEFAULT_ID);
        } else {
            info.setProviderId(settings.getProviderId());
        }
        info.setDeviceColour(settings.getSelectedDeviceColour());

        final List<ChannelDto> channels = getChannels(info.getProviderId());
        if (channels != null) {
            for (final ChannelDto channel: channels) {
                String channelName = channel.getName();
                service.getPricing(tagCode, info.getProviderId(), channelName, new Callback<TradeInfo>() {
                    @Override
                    public void success(TradeInfo tradeInfo, Response response) {
                        handleResponse(tradeInfo, response);
                    }
                    public void handleResponse(TradeInfo tradeInfo, Response response) {
                        if (tradeInfo != null) {
                            tradeInfo.setFlowPosition(channel.getPosition());
                            tradeInfo.setFlowType(channel.getType());
                            // Each estimate carries the provider's whole channel list, not only
                            // its own channel.
                            tradeInfo.setChannelDto(channels);

                            TradeManager.getInstance(context).handleEstimate(tradeInfo);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.e(TAG, "/pricing:" + retrofitError.toString());
                        TradeManager.getInstance(context).notifyEstimationFailed(retrofitError);
                    }
                });
            }
        }
        info.setDeviceColour(settings.getSelectedDeviceColour());
    }

    /**
     * Sends a single quote request for one named channel. The provider id comes from settings with
     * no default-provider check, and the reply goes only to cb, not to TradeManager.
     */
    public void post(String tagCode, String channelName,
                     CompletedQuestionnaire questionnaire, Callback<TradeInfo> cb) {

        String providerId = settings.getTradeProviderId();
        long testSessionId = settings.getTestSessionId();
        service.getQuotes(tagCode, testSessionId, providerId, channelName, questionnaire, cb);
    }

    /**
     * Requests pricing for one channel with the stored trade provider id, and the reply goes only
     * to cb.
     */
    public void postEstimations(String tagCode, String channelName, DeviceTradeInfo tradeInfo, Callback<TradeInfo> cb) {
        String providerId = settings.getTradeProviderId();
        service.getPricing(tagCode, providerId, channelName,  cb);
    }

    public void getTests(Callback<List<TestConfigDTOBase>> callback) {
            service.getTestsConfig(tagCode, callback);
    }

    /**
     * Parses the stored provider JSON on each call and returns the channels of the first provider
     * whose name equals providerName, or null when none matches. The JSON must parse to a list
     * whose data is present; otherwise providers or data is null and the following calls throw a
     * NullPointerException.
     */
    private List<ChannelDto> getChannels(String providerName) {
        String json = settings.getTradeProviders();
        Gson gson = new Gson();
        ProviderList providers = gson.fromJson(json, ProviderList.class);
        List<ProviderDto> data = providers.getData();
        for (ProviderDto provider: data) {
            if (provider.getName().equals(providerName)) {
                return provider.getChannels();
            }
        }

        return null;
    }

    interface TradeInterface {

        /**
         * The questionnaire is the JSON body, while provider and channel go in the query string as
         * provider and channel parameters.
         */
        @POST("/device/{tag_code}/results/{test_result_session_id}/quote")
        void getQuotes(
                @Path("tag_code") String tagCode,
                @Path("test_result_session_id") long testId,
                @Query("provider") String providerId,
                @Query("channel") String channelName,
                @Body CompletedQuestionnaire questionnaire,
                Callback<TradeInfo> cb
        );

        @Headers("content-type:application/json")
        @GET("/device/{tag_code}/tests")
        void getTestsConfig(
                @Path("tag_code") String tagCode,
                Callback<List<TestConfigDTOBase>> cb
        );


        /**
         * No body is sent, so the estimate is selected only by tag code, provider and channel.
         */
        @GET("/device/{tag_code}/pricing")
        void getPricing(
                @Path("tag_code") String tagCode,
                @Query("provider") String providerId,
                @Query("channel") String channelName,

                Callback<TradeInfo> pricingCallback);
    }
}
