/*
 * Migrates a quote outcome from the older Outcomes-table format into a trade-in quote outcome and
 * stores it through OutcomeEvent. convertOldQuote builds a fresh Outcome under the primary
 * trade-in feature, flags it as in sync and as a quote, copies the old state and any of four known
 * values, then stores it.
 */
package com.fenvilix.healthchecker.utils;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

import java.util.Date;

public class UpgradeHelper {

    /**
     * Converts an older Quote outcome (from the Outcomes table) into the current trade-in Quote outcome and stores it.
     * Returns false if there is no old outcome to convert.
     */
    public static boolean convertOldQuote(Context context, Outcome oldQuoteOutcome) {
        if (oldQuoteOutcome == null)
            return false;

        Outcome tradeInOutcome = new Outcome();
        tradeInOutcome.feature = TradeConstants.TRADE_IN_FEATURE_PRIMARY;
        tradeInOutcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "TRUE");
        tradeInOutcome.setValue(TradeConstants.TRADE_IN_TYPE_QUOTE, "TRUE");
        // converted quotes are always stored as Retail
        tradeInOutcome.setValue(TradeConstants.TRADE_IN_FLOW_TYPE, "RETAIL");

        tradeInOutcome.state = oldQuoteOutcome.state;

        // Each value is copied only when present. The casts require QUOTEID, PRICE and
        // CURRENCY_CODE to be Strings and EXPIRY to be a Date; any other type throws
        // ClassCastException.
        if (oldQuoteOutcome.getValue("QUOTEID") != null) {
            tradeInOutcome.setValue("QUOTEID", (String)oldQuoteOutcome.getValue("QUOTEID"));
        }
        if (oldQuoteOutcome.getValue("PRICE") != null) {
            Object oldPrice = oldQuoteOutcome.getValue("PRICE");
            String newPrice = (String)oldPrice;
            // The price moves to the trade-in quote value key, while the other three values keep
            // their old keys.
            tradeInOutcome.setValue(TradeConstants.TRADE_IN_VALUE_QUOTE, newPrice);
        }
        if (oldQuoteOutcome.getValue("CURRENCY_CODE") != null) {
            tradeInOutcome.setValue("CURRENCY_CODE", (String)oldQuoteOutcome.getValue("CURRENCY_CODE"));
        }
        if (oldQuoteOutcome.getValue("EXPIRY") != null) {
            tradeInOutcome.setValue("EXPIRY", (Date)oldQuoteOutcome.getValue("EXPIRY"));
        }

        OutcomeEvent.storeOutcome(context, tradeInOutcome);

        // true only means an outcome was handed to storeOutcome, however few values the old one
        // held.
        return true;
    }
}
