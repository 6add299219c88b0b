/*
 * Holds the string keys and values shared by the trade-in code. Keys are built by appending a
 * suffix to the diagnostics feature ID. Bare field names such as PRICE and EXPIRY are looked up on
 * an Outcome by TradeOutcomeUtils. Plain values name the trade-in flows and steps. The class has
 * no instance state, only constants.
 */
package com.fenvilix.healthchecker.trade.outcome;

import com.fenvilix.healthchecker.feature.DiagnosticsFeature;

import java.io.Serializable;

/**
 * Constants related to trade in
 */
public class TradeConstants implements Serializable {
    /**
     * Every prefixed key below derives from this ID, so changing the feature ID renames all of
     * them together; for example TRADE_IN_STORED_UP_TO_VALUE is the ID followed by _UPTO.
     */
    public static final String TRADE_IN_FEATURE = DiagnosticsFeature.ID;
    public static final String TRADE_IN_STORED_CURRENT_VALUE = TradeConstants.TRADE_IN_FEATURE + "_CURRENTVALUE";
    public static final String TRADE_IN_STORED_UP_TO_VALUE = TradeConstants.TRADE_IN_FEATURE + "_UPTO";
    public static final String TRADE_IN_STORED_QUESTIONS = TradeConstants.TRADE_IN_FEATURE + "_QUESTIONS";
    public static final String TRADE_IN_FEATURE_PRIMARY = TradeConstants.TRADE_IN_FEATURE + "_PRIMARY";
    public static final String TRADE_IN_FEATURE_SECONDARY = TradeConstants.TRADE_IN_FEATURE + "_SECONDARY";
    public static final String TRADE_IN_VALUE_QUOTE = TradeConstants.TRADE_IN_FEATURE + "_QUOTE";
    /**
     * These bare names carry no feature prefix; TradeOutcomeUtils reads PRICE, CURRENCY_CODE and
     * PRODUCT_NAME as Strings and EXPIRY as a Date through outcome.getValue.
     */
    public static final String TRADE_IN_VALUE_QUOTEID = "QUOTEID";
    public static final String TRADE_IN_VALUE_PRICE = "PRICE";
    public static final String TRADE_IN_VALUE_CURRENCY_CODE = "CURRENCY_CODE";
    public static final String TRADE_IN_VALUE_PRODUCT_NAME = "PRODUCT_NAME";
    public static final String TRADE_IN_VALUE_EXPIRY = "EXPIRY";
    public static final String TRADE_IN_VALUE_QUESTIONS_AS_JSON = "QUESTIONS";
    public static final String TRADE_IN_VALUE_ESTIMATE = TradeConstants.TRADE_IN_FEATURE + "_ESTIMATE";
    public static final String TRADE_IN_FLOW_TYPE = TradeConstants.TRADE_IN_FEATURE + "_FLOWTYPE";
    public static final String TRADE_IN_PUNCH_OUT = TradeConstants.TRADE_IN_FEATURE + "_PUNCH_OUT";
    public static final String TRADE_IN_PUNCH_OUT_TYPE = TradeConstants.TRADE_IN_FEATURE + "_PUNCH_OUT_TYPE";
    public static final String TRADE_IN_STORE_LOCATOR = TradeConstants.TRADE_IN_FEATURE + "_STORE_LOCATOR";
    /**
     * Unlike the keys above, the flow and step names are plain values with no feature prefix.
     */
    public static final String TRADE_IN_FLOW_ONLINE = "ONLINE";
    public static final String TRADE_IN_FLOW_RETAIL = "RETAIL";
    public static final String TRADE_IN_STEP_ESTIMATE = "ESTIMATE";
    public static final String TRADE_IN_STEP_QUOTE = "QUOTE";
    public static final String TRADE_IN_STEP_EXPIRED = "EXPIRED";
    /**
     * isInSync reads this key as a String and treats only a case-insensitive TRUE as synced.
     */
    public static final String TRADE_IN_OUTCOME_IS_IN_SYNCH = TradeConstants.TRADE_IN_FEATURE + "_OUTCOME_IN_SYNCH";
    public static final String TRADE_IN_TYPE_QUOTE = TradeConstants.TRADE_IN_FEATURE + "_TYPE_QUOTE";
}
