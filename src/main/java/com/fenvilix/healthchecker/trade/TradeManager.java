/*
 * Keeps trade-in estimates, quotes and the questionnaire answers behind them as Outcome records in
 * the local store, and passes each result on to registered listeners. requestQuotes sends a local
 * FETCHNEWQUOTE broadcast and fills in the IMEI. When trading is enabled, it also asks TradeWS for
 * quotes built from the stored answers. handleEstimate and handleQuote store a primary or
 * secondary outcome chosen by flow position, then call the listener maps. The read methods query
 * OutcomeDao again on every call instead of keeping fields. Listeners are held in three maps keyed
 * by class name, so at most one object per class is registered in each map.
 */
package com.fenvilix.healthchecker.trade;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.outcome.TradeOutcomeUtils;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.dto.TradeInfoResults;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.utils.UpgradeHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * Wraps the application context, so this object is passed as the Context for DAO, permission and
 * outcome-store calls.
 */
public class TradeManager extends ContextWrapper {

    /**
     * Shared instance, created by getInstance on first use.
     */
    private static volatile TradeManager instance;

    /**
     * Keyed by getCanonicalName of the listener's class. A second object of an already registered
     * class is ignored. Anonymous and local classes have no canonical name, so all of them share
     * the null key.
     */
    private HashMap<String, TradeInfoInterface> tradeInfoListeners;
    private HashMap<String, EstimateInfoInterface> estimateListeners;
    private HashMap<String, QuoteInfoInterface> quoteListeners;

    /**
     * Older combined listener: handleEstimate and handleQuote both call onTradeInfoReceived, and
     * each failure type has its own callback.
     */
    @Deprecated
    public interface TradeInfoInterface {
        public void onTradeInfoReceived(final TradeInfo tradeInfo);
        public void onTradeEstimationFailed(RetrofitError error);
        public void onTradeQuoteFailed(RetrofitError error);
    }

    /**
     * Called by handleEstimate and notifyEstimationFailed, before the deprecated listeners.
     */
    public interface EstimateInfoInterface {
        void onTradeEstimateReceived(final TradeInfo tradeInfo);
        void onTradeEstimationFailed(RetrofitError error);
    }

    /**
     * Each quote arrives wrapped in a one-element TradeInfoResults built by handleQuote.
     */
    public interface QuoteInfoInterface {
        void onTradeQuoteReceived(TradeInfoResults result);
        void onTradeQuoteFailed(RetrofitError error);
    }

    private TradeManager(Context base) {
        super(base);
        tradeInfoListeners = new HashMap<>();
        estimateListeners = new HashMap<>();
        quoteListeners = new HashMap<>();
    }

    /**
     * Only the first call's context is used, and it is reduced to the application context, so
     * later calls ignore their argument and no activity is held.
     */
    public static TradeManager getInstance(Context context) {
        if(instance == null)
            instance = new TradeManager(context.getApplicationContext());
        return instance;
    }

    /**
     * The broadcast goes out even when trading is disabled. The IMEI is written into the caller's
     * deviceTradeInfo, but the quote request itself is built only from stored answers.
     */
    public void requestQuotes(DeviceTradeInfo deviceTradeInfo) {
        final Intent quoteIntent = new Intent("FETCHNEWQUOTE");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(quoteIntent);
        final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(this);

        // A stored IMEI wins. Otherwise, with PHONE permission, it is read from the device and
        // cached in settings. Without either, deviceTradeInfo.imei is left as the caller set it.
        if(!TextUtils.isEmpty(adapter.getDeviceImei())) deviceTradeInfo.imei = adapter.getDeviceImei();
         else if (PermissionHelper.hasPermission(this, UserPermission.PHONE)){
                deviceTradeInfo.imei = DeviceUtils.getDeviceId(this);
                adapter.setDeviceImei(deviceTradeInfo.imei);
        }

        if(adapter.tradeEnabled()) {
            final CompletedQuestionnaire questions = new CompletedQuestionnaire();
            questions.setModifierAnswers(getModifierAnswers());

            final TradeWS ws = new TradeWS(this);

            ws.getQuotes(questions);
        }

    }

    /**
     * @deprecated See {@link #getPrimaryOutcome()}
     */
    @Deprecated
    public Outcome getStoredUpToValueOutcome() {
        // Reads the legacy up-to-value record that isQuoteOutcome and getPercentage still consult.
        Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
        return outcome;
    }

    /**
     * Returns the primary calculated trade-in value.
     *
     * @return the Outcome representing the primary trade value else {@code null}
     *
     */
    public Outcome getPrimaryOutcome(){
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);
    }

    /**
     * Reads the record stored for flow position 1 by storeTradeInfoOutcome.
     */
    public Outcome getSecondaryOutcome(){
        return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_FEATURE_SECONDARY);
    }

    /**
     * @deprecated See {@link #getPrimaryOutcome()}
     */
    @Deprecated
    public Outcome getCurrentValueOutcome() {
        Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
        return outcome;
    }

    /**
     * @return the stored current value as a percentage of the stored up-to value, else {@code null}
     */
    public Double getPercentage() {
        Double percentage = null;
        final Outcome storedCurrentValOut = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
        // Despite its name, this holds the up-to-value record, and its price becomes the divisor.
        final Outcome current_value_outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
        if(storedCurrentValOut != null && current_value_outcome != null && current_value_outcome.getValue("PRICE") != null && storedCurrentValOut.getValue("PRICE") != null && !current_value_outcome.getValue("PRICE").equals("") && !storedCurrentValOut.getValue("PRICE").equals("")) {

            Log.d("PERCENTAGE", current_value_outcome.getValue("PRICE") + " : " +  storedCurrentValOut.getValue("PRICE"));

            // Both PRICE values must be numeric strings. Double.valueOf throws
            // NumberFormatException otherwise, and the cast fails if the value is not a String.
            double stored_up_to_val = Double.valueOf((String)current_value_outcome.getValue("PRICE"));
            double current_val = Double.valueOf((String)storedCurrentValOut.getValue("PRICE"));

            Log.d("PERCENTAGE", stored_up_to_val + " : " + current_val);

            // Example: an up-to price of "200" and a current price of "150" give 150 / 200 * 100 =
            // 75.0. An up-to price of "0" yields Infinity, or NaN when both prices are 0.
            percentage = (current_val / stored_up_to_val) * 100;
        }
        return percentage;
    }

    /**
     * Returns null instead of an empty string when no current value outcome is stored.
     */
    public String getValueMessage() {
        String valueMessage = null;
        final Outcome currentValueOutcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);

        if(currentValueOutcome != null) {
            // If the record has no QUOTEID value, String.format prints it as "null" in the
            // message.
            valueMessage = String.format("Your %1$s is worth up to %2$s with quote ID %3$s",
                    TradeOutcomeUtils.getProductName(this, currentValueOutcome),
                    TradeOutcomeUtils.formatOutcomePrice(currentValueOutcome),
                    currentValueOutcome.getValue("QUOTEID"));
        }
        return valueMessage;
    }

    /**
     * Returns the current value of the primary feature outcome else an empty string
     */
    public String getPrimaryValueText(){
        Outcome primaryValue = getPrimaryOutcome();
        if(primaryValue != null){
            // Formats the primary record whatever its state, so a FAIL outcome still produces text
            // here.
            return TradeOutcomeUtils.formatOutcomePrice(primaryValue);
        }
        return "";
    }

    /**
     * Returns the estimate value of the primary outcome else an empty string
     */
    public String getPrimaryEstimate(){
        Outcome primary = getPrimaryOutcome();
        if(primary != null && primary.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE) != null ){
            // The estimate is cast to String, so any other stored type throws ClassCastException.
            return (String) primary.getValue((TradeConstants.TRADE_IN_VALUE_ESTIMATE));
        }
        return "";
    }

    /**
     * Stores the trade info as the primary or secondary trade-in outcome.
     *
     * @param sweepInfo
     * @param primary
     * @param typeQuote
     */
    private void storeTradeInfoOutcome(TradeInfo sweepInfo, boolean primary, boolean typeQuote) {
        // Builds a fresh Outcome each call; flow position 0 maps to the primary feature and 1 to
        // the secondary.
        Outcome outcome = new Outcome();
        outcome.feature = primary ? TradeConstants.TRADE_IN_FEATURE_PRIMARY
                : TradeConstants.TRADE_IN_FEATURE_SECONDARY;

        // Compile outcome state
        if(sweepInfo.eligible.equalsIgnoreCase("FALSE")) {
            // Only "FALSE" in any letter case marks the result ineligible. Any other value,
            // including an empty string, counts as eligible, and a null eligible field throws
            // here. A failed record gets no estimate, currency or expiry, but still gets the quote
            // ID and flow data below.
            outcome.state = Outcome.State.FAIL;
        }
        else {
            outcome.state = Outcome.State.SUCCESS;

            // The estimate key is set for quotes too, so hasEstimate is true after a successful
            // quote.
            outcome.setValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE, sweepInfo.getValue());

            outcome.setValue("CURRENCY_CODE", sweepInfo.getCurrencyCode());
            outcome.setValue("EXPIRY", sweepInfo.getExpiryDate());
            // Only a quote with a non-empty value gets the QUOTE and PRICE keys, which
            // hasQuoteValue then relies on.
            if (typeQuote && !TextUtils.isEmpty(sweepInfo.getValue())) {
                outcome.setValue(TradeConstants.TRADE_IN_VALUE_QUOTE, sweepInfo.getValue());
                outcome.setValue(TradeConstants.TRADE_IN_VALUE_PRICE, sweepInfo.getValue());
            }
        }
        // The quote ID is kept on both success and failure, whenever one was sent.
        if (!TextUtils.isEmpty(sweepInfo.quoteId)) outcome.setValue("QUOTEID", sweepInfo.quoteId);

        // store flow and punch-out data
        outcome.setValue(TradeConstants.TRADE_IN_FLOW_TYPE, sweepInfo.getFlowType());
        outcome.setValue(TradeConstants.TRADE_IN_PUNCH_OUT_TYPE, sweepInfo.getPunchOutType());
        outcome.setValue(TradeConstants.TRADE_IN_STORE_LOCATOR, sweepInfo.getStoreLocator());
        outcome.setValue(TradeConstants.TRADE_IN_PUNCH_OUT, sweepInfo.getPunchOut());
        // Every fresh store is marked in sync; notifyQuoteFailed later flips this to FALSE on the
        // primary record.
        outcome.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "TRUE");
        // Stored as "true" or "false", which isQuoteOutcome compares ignoring case.
        outcome.setValue(TradeConstants.TRADE_IN_TYPE_QUOTE, String.valueOf(typeQuote));
        // Only primary results replace the stored questions; secondary results never touch them.
        if (primary && sweepInfo.containsQuestions()) storeQuestions(sweepInfo.getQuestions());

        OutcomeEvent.storeOutcome(this, outcome);

    }

    /**
     * With no primary record, it falls back to the legacy current-value record. An expired legacy
     * record is deleted. Otherwise it is converted, and deleted only when the conversion reports
     * success. In that branch quoteOutcome stays null, so the call returns false even after a
     * conversion.
     */
    public boolean isQuoteOutcome() {
        Outcome quoteOutcome = getPrimaryOutcome();
        Outcome deprecatedOutcome;

        if(quoteOutcome == null) {
            deprecatedOutcome = getCurrentValueOutcome();
            if(deprecatedOutcome == null) return false;
            else if(TradeOutcomeUtils.isExpired(deprecatedOutcome)) {
                deleteOutcome(deprecatedOutcome);
                return false;
            }
            // Convert the legacy quote outcome and delete it once converted

            if(UpgradeHelper.convertOldQuote(this, deprecatedOutcome)) deleteOutcome(deprecatedOutcome);

        }

        // True only when the primary record's TYPE_QUOTE value equals "true" ignoring case; a
        // missing value gives false.
        return (quoteOutcome != null && quoteOutcome.getValue(TradeConstants.TRADE_IN_TYPE_QUOTE) != null)
                ? ((String) quoteOutcome.getValue(TradeConstants.TRADE_IN_TYPE_QUOTE)).equalsIgnoreCase("true") : false;
    }

    /**
     * @return true if the primary Outcome has the TradeConstants.TRADE_IN_VALUE_QUOTE metadata
     *         and a state of {@code Outcome.State.SUCCESS}
     */
    public boolean hasQuoteValue() {
        final Outcome quoteOutcome = getPrimaryOutcome();
        return (quoteOutcome != null && quoteOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE) != null &&
                quoteOutcome.state == Outcome.State.SUCCESS);
    }

    /**
     * Deletes by feature key, so whatever record is stored under that feature goes, not just this
     * object. A null outcome is ignored.
     */
    public void deleteOutcome(final Outcome outcome) {
        if(outcome == null) return;
        final OutcomeDao dao = new OutcomeDao(getApplicationContext());
        dao.delete(outcome.feature);
    }

    /**
     * Records stored as FAIL by storeTradeInfoOutcome carry no estimate, so this is false for
     * them.
     */
    public boolean hasEstimate(){
        final Outcome estimateOutcome = getPrimaryOutcome();
        return (estimateOutcome != null && estimateOutcome.getValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE) != null);
    }

    public void handleEstimate(TradeInfo tradeInfo) {
        // Positions other than 0 and 1 store nothing, but the listeners below are still told.
        if(tradeInfo.getFlowPosition() == 0) {
            Log.d("TradeWS", "primary: true " );
            storeTradeInfoOutcome(tradeInfo, true, false);
        } else if(tradeInfo.getFlowPosition() == 1) {
            Log.d("TradeWS", "secondary: true " );
            storeTradeInfoOutcome(tradeInfo, false, false);
        }
        for(EstimateInfoInterface eii : estimateListeners.values()) {
            eii.onTradeEstimateReceived(tradeInfo);
        }
        for(TradeInfoInterface tii : tradeInfoListeners.values()) {
            tii.onTradeInfoReceived(tradeInfo);
        }
    }

    /**
     * Unlike notifyQuoteFailed, this changes no stored record; it only tells the estimate
     * listeners, then the deprecated ones.
     */
    public void notifyEstimationFailed(RetrofitError error) {
        for(EstimateInfoInterface eii : estimateListeners.values()) {
            eii.onTradeEstimationFailed(error);
        }
        for(TradeInfoInterface tii : tradeInfoListeners.values()) {
            tii.onTradeEstimationFailed(error);
        }
    }

    public void handleQuote(TradeInfo tradeInfo) {
        if(tradeInfo.getFlowPosition() == 0) {
            // Same routing as handleEstimate, but stored as a quote, so QUOTE, PRICE and
            // TYPE_QUOTE=true are written on success.
            storeTradeInfoOutcome(tradeInfo, true, true);
        } else if(tradeInfo.getFlowPosition() == 1) {
            storeTradeInfoOutcome(tradeInfo, false, true);
        }
        for(QuoteInfoInterface qii : quoteListeners.values()) {
            // Each listener gets its own one-element list wrapping the same TradeInfo.
            ArrayList<TradeInfo> tradeInfoList = new ArrayList<>();
            tradeInfoList.add(tradeInfo);
            TradeInfoResults tradeInfoResults = new TradeInfoResults();
            tradeInfoResults.setResults(tradeInfoList);
            qii.onTradeQuoteReceived(tradeInfoResults);
        }
        for(TradeInfoInterface tii : tradeInfoListeners.values()) {
            tii.onTradeInfoReceived(tradeInfo);
        }
    }

    public void notifyQuoteFailed(RetrofitError error) {
        // The stored outcome missed this quote: out of sync, so a quote screen selected later asks again.
        Outcome primary = getPrimaryOutcome();
        // Only the primary record is flagged; a secondary record keeps its in-sync value.
        if (primary != null) {
            primary.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "FALSE");
            OutcomeEvent.storeOutcome(this, primary);
        }
        for(QuoteInfoInterface qii : quoteListeners.values()) {
            qii.onTradeQuoteFailed(error);
        }
        for(TradeInfoInterface tii : tradeInfoListeners.values()) {
            tii.onTradeQuoteFailed(error);
        }
    }

    /**
     * All questions are serialized into one JSON string under QUESTIONS in a single SUCCESS
     * record, replacing the set as a whole.
     */
    public void storeQuestions(List<Question> questions) {
        final Outcome questionsOutcome = new Outcome();
        questionsOutcome.feature = TradeConstants.TRADE_IN_STORED_QUESTIONS;
        questionsOutcome.state = Outcome.State.SUCCESS;
        questionsOutcome.setValue("QUESTIONS", questionsToJson(questions));
        OutcomeEvent.storeOutcome(this, questionsOutcome);
    }

    /**
     * Returns an empty list, not null, when no questions record is stored; otherwise the list is
     * parsed back from the JSON blob in stored order.
     */
    public List<Question> getStoredQuestions() {
        final Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_QUESTIONS);
        final String jsonBlob;
        if (outcome != null) {
            jsonBlob = (String) outcome.getValue("QUESTIONS");
            return GsonUtils.stringToArrayList(jsonBlob, Question[].class);
        }

        return new ArrayList<>();
    }

    public CompletedQuestionnaire getQuestionnaire() {
        // With no stored questions, the questionnaire is returned without any modifier answers
        // set.
        if (getStoredQuestions().isEmpty()){
            return new CompletedQuestionnaire();
        }

        Set<CompletedAnswer> completedAnswers = new HashSet<>();

        // Unanswered questions are skipped, so only questions with a selected answer become
        // CompletedAnswer entries.
        for (Question question : getStoredQuestions()) {
            if (question.getSelectedAnswer() != null) {
                CompletedAnswer answer = new CompletedAnswer();
                answer.setQuestionId(question.getQuestionId());
                answer.setAnswerValue(question.getSelectedAnswer().getAnswerValue());
                completedAnswers.add(answer);
            }
        }

        CompletedQuestionnaire questionnaire = new CompletedQuestionnaire();
        questionnaire.setModifierAnswers(completedAnswers);

        return questionnaire;
    }

    /**
     * Builds the same answer set as getQuestionnaire and is what requestQuotes sends. With no
     * stored questions it returns an empty set.
     */
    public Set<CompletedAnswer> getModifierAnswers() {

        Set<CompletedAnswer> completedAnswers = new HashSet<>();

        for (Question question : getStoredQuestions()) {
            if (question.getSelectedAnswer() != null) {
                CompletedAnswer answer = new CompletedAnswer();
                answer.setQuestionId(question.getQuestionId());
                answer.setAnswerValue(question.getSelectedAnswer().getAnswerValue());
                completedAnswers.add(answer);
            }
        }

        return completedAnswers;
    }

    /**
     * The TypeToken keeps the List<Question> element type, so Gson writes each Question's fields.
     */
    private static String questionsToJson(List<Question> questions) {
        final Gson gson = new Gson();
        final Type type = new TypeToken<List<Question>>(){}.getType();
        return gson.toJson(questions, type);
    }

    /**
     * Objects that do not implement TradeInfoInterface are ignored silently. If the class is
     * already registered, the first instance stays.
     */
    @Deprecated
    public <T> void registerTradeInfo(T thefrigginactivity) {
        if(thefrigginactivity instanceof TradeInfoInterface) {
            if(!isTradeInfoRegistered(thefrigginactivity)) {
                tradeInfoListeners.put(thefrigginactivity.getClass().getCanonicalName(), (TradeInfoInterface) thefrigginactivity);
            }
        }
        return;
    }

    @Deprecated
    public <T> boolean isTradeInfoRegistered(T thefrigginactivity) {
        return tradeInfoListeners.containsKey(thefrigginactivity.getClass().getCanonicalName());
    }

    /**
     * The check and removal go by class name, so passing a different instance of a registered
     * class removes the one that was registered.
     */
    @Deprecated
    public <T> void unregisterTradeInfo(T thefrigginactivity) {
        if(thefrigginactivity instanceof TradeInfoInterface) {
            if(isTradeInfoRegistered(thefrigginactivity)) {
                tradeInfoListeners.remove(thefrigginactivity.getClass().getCanonicalName());
            }
        }
        return;
    }

    /**
     * Same rules as registerTradeInfo: a non-listener is ignored, and the first instance of a
     * class stays registered.
     */
    public <T> void registerEstimateInfo(T listener) {
        if(listener instanceof EstimateInfoInterface) {
            if(!isEstimateInfoRegistered(listener)) {
                estimateListeners.put(listener.getClass().getCanonicalName(), (EstimateInfoInterface) listener );
            }
        }
        return;
    }

    /**
     * Calls getClass on the argument, so a null argument throws NullPointerException.
     */
    public <T> boolean isEstimateInfoRegistered(T thefrigginactivity) {
        return estimateListeners.containsKey(thefrigginactivity.getClass().getCanonicalName());
    }

    public <T> void unregisterEstimateInfo(T thefrigginactivity) {
        if(thefrigginactivity instanceof EstimateInfoInterface) {
            if(isEstimateInfoRegistered(thefrigginactivity)) {
                estimateListeners.remove(thefrigginactivity.getClass().getCanonicalName());
            }
        }
        return;
    }

    /**
     * Registers into the quote map under the same class-name rules as the other two maps.
     */
    public <T> void registerQuoteInfo(T listener) {
        if(listener instanceof QuoteInfoInterface) {
            if(!isQuoteInfoRegistered(listener)) {
                quoteListeners.put(listener.getClass().getCanonicalName(), (QuoteInfoInterface) listener );
            }
        }
        return;
    }

    public <T> boolean isQuoteInfoRegistered(T listener) {
        return quoteListeners.containsKey(listener.getClass().getCanonicalName());
    }

    /**
     * Removes whatever quote listener is registered under this argument's class name.
     */
    public <T> void unregisterQuoteInfo(T listener) {
        if(listener instanceof QuoteInfoInterface) {
            if(isQuoteInfoRegistered(listener)) {
                quoteListeners.remove(listener.getClass().getCanonicalName());
            }
        }
        return;
    }

}
