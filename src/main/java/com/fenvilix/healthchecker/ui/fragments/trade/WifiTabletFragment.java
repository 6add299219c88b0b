/*
 * Shows the trade-in estimate screen for a Wi-Fi-only tablet and sends an ineligible-tablet
 * analytics event whenever the page is selected. It parses the stored trade provider list and
 * finds the provider whose name equals the configured provider id. That provider supplies the
 * Wi-Fi-only title text, and its channels decide whether this is a retail flow. In a retail flow
 * the store button opens a web view at the channel's store locator URL; otherwise the button is
 * hidden.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

public class WifiTabletFragment extends PlayerBaseFragment {
    private final static String TAG = "WifiTabletFragment";
    int flowPosition;
    /**
     * storeLocatorUrl and WifiOnlyText are filled in as side effects of isRetailTypeFlow.
     * WifiOnlyText keeps its empty default when no provider matches or the provider has no extra
     * strings.
     */
    String storeLocatorUrl;
    String WifiOnlyText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_tablet_estimate, container, false);

        Button storeButton = view.findViewById(R.id.tradein_wifi_tablet_store_button);
        TextView wifiOnlyText = view.findViewById(R.id.tradein_wifi_tablet_estimate_title);

        // This call must come before setText below, because it is what loads WifiOnlyText and
        // storeLocatorUrl.
        if (isRetailTypeFlow()){
            // wire button event only if it is a retail type flow
            if (storeButton != null) {
                storeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // storeLocatorUrl is read when the button is clicked. In a retail flow it
                        // holds the URL of the RETAIL channel that ended the search.
                        PlayerActivity.run(view.getContext().getApplicationContext(),
                                PlayBuilder.Builder()
                                        .addPart(PartBuilder.Builder()
                                                .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                                .title(context.getString(R.string.health_checker__find_a_store_title))
                                                .param("URL", storeLocatorUrl)
                                                .actionBarClose(true)
                                                .transition(PagerTransition.None)
                                                .build())
                                        .build()
                        );
                    }
                });
            }
        }else {
            // hide find a Store button if it is not a retail flow
            storeButton.setVisibility(View.GONE);
        }

        // Shows the matching provider's Wi-Fi-only text, or the empty default.
        wifiOnlyText.setText(WifiOnlyText);
        return view;
    }

    @Override
    public void selected(){
        super.selected();
        // Sent on every selection, not just once per view.
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_TABLET);
    }

    /**
     * Parses the provider JSON on each call and compares provider names against the configured
     * trade provider id with case-sensitive equals.
     */
    private boolean isRetailTypeFlow(){
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        String tradeProviderId = settings.getTradeProviderId();

        ProviderList providerList = new Gson().fromJson(settings.getTradeProviders(), ProviderList.class);
        for (ProviderDto providerDto : providerList.getData()) {
            if (providerDto.getName().equals(tradeProviderId)) {
                // The text is overwritten only when the provider has extra strings; otherwise the
                // previous value stays.
                if(providerDto.getExtraStrings() != null)
                    WifiOnlyText = providerDto.getExtraStrings().getWifiOnlyText();
                for (ChannelDto channelDto : providerDto.getChannels()) {
                    // Channels without a type are skipped and leave storeLocatorUrl and
                    // flowPosition unchanged.
                    if (channelDto.getType() != null) {
                        String flowType = channelDto.getType();
                        storeLocatorUrl = channelDto.getStoreLocatorUrl();
                        flowPosition = channelDto.getPosition();

                        Log.d(TAG, "Channel flow type: " + flowType );
                        Log.d(TAG, "Channel storeLocatorUrl: " + storeLocatorUrl );

                        // The type comparison ignores case, and the first retail channel ends the
                        // search. For example, channels ONLINE(url A) then RETAIL(url B) leave url
                        // B and return true, while ONLINE(url A) alone leaves url A and returns
                        // false.
                        if(flowType.equalsIgnoreCase("RETAIL")){
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when no provider matches or none of the matching provider's typed channels is
        // RETAIL.
        return false;
    }
}
