/*
 * Static wrapper that forwards UI events and exceptions to the shared Analytics instance for the
 * given context. Each call looks that instance up again and passes its arguments through
 * unchanged, except the three-argument event overload, which fills in the "ui_action" category.
 * EventAction supplies action constants whose toString returns a fixed event string.
 */
package com.fenvilix.framework.hub.analytics;

import android.content.Context;
import android.os.Bundle;

import com.fenvilix.framework.analytics.Analytics;

public class AnalyticsTracker {
    /**
     * Used only by the overload without a category parameter; in the other overloads the parameter
     * of the same name shadows this field.
     */
    public static final String category = "ui_action";

    public static void sendAnalyticsEvent(final Context context, final Enum action, final String label){
        Analytics.getInstance(context).sendAnalyticsEvent(category, action, label);
    }
    public static void sendAnalyticsEvent(final Context context, final String category, final Enum action, final String label){
        Analytics.getInstance(context).sendAnalyticsEvent(category, action, label);
    }
    public static void sendAnalyticsEvent(final Context context, final String category, final Enum action, final String label, Bundle extras){
        Analytics.getInstance(context).sendAnalyticsEvent(category, action, label, extras);
    }
    public static void sendCustomEvent(final Context context, final String category, final String action, final String label){
        Analytics.getInstance(context).sendCustomEvent(category, action, label);
    }

    public static void sendException(Context context, String description, String notes, final Exception exception){
        Analytics.getInstance(context).sendException(description, notes, exception);
    }

    public static void sendCustomException(Context context, String description, String notes, final Exception exception){
        Analytics.getInstance(context).sendCustomException(description, notes, exception);
    }

    /**
     * Constants mix lower-case strings and upper-case strings, such as the three LOCATION_ values,
     * so callers get exactly the string listed here.
     */
    public enum EventAction{
        BUTTON_PRESS("button_press"),
        OPENED_MESSAGE("opened_message"),
        LONG_BUTTON_PRESS("long_button_press"),
        LOCATION_SETTINGS_DISABLED("LOCATION_SETTINGS_DISABLED"),
        LOCATION_PERMISSION_DENIED("LOCATION_PERMISSION_DENIED"),
        LOCATION_PERMISSION_GRANTED("LOCATION_PERMISSION_GRANTED"),
        TRANSFER_CANCELLED("transfer_cancelled"),
        TRANSFER_COMPLETE("transfer_complete"),
        TRANSFER_ATTEMPT_RECONNECT("transfer_reconnect");

        /**
         * This field does not replace Enum.name(), which still returns the constant identifier,
         * for example BUTTON_PRESS.
         */
        String name;
        EventAction(String name){
            this.name = name;
        }

        /**
         * Returns the stored string, so BUTTON_PRESS prints as "button_press" and
         * TRANSFER_ATTEMPT_RECONNECT as "transfer_reconnect".
         */
        public String toString(){
            return this.name;
        }
    }
}
