/*
 * Forwards health analytics events to AnalyticsTracker under each event's category, with either an
 * empty string or the trade provider id as the last argument.
 */
package com.fenvilix.healthchecker.analytics;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

public class AnalyticsSender {

    public static void sendEvent(Context context, HealthAnalyticsEvent event) {
        AnalyticsTracker.sendAnalyticsEvent(context, event.getCategory(), event, "");
    }

    public static void sendEventWithTradeProvider(Context context, HealthAnalyticsEvent event) {
        // Read fresh on every call, so a changed setting applies to the next event.
        String tradeProviderId = Hub.getSettings(context).getTradeProviderId();
        AnalyticsTracker.sendAnalyticsEvent(context, event.getCategory(), event, tradeProviderId);
    }
}
