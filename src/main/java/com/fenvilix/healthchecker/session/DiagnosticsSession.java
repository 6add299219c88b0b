/*
 * Keeps one diagnostics session for the whole process. A single instance, bound to the application
 * context, holds the current UsageSummary of test results, the active test session manager,
 * button-press flags, image info and a cached DeviceTradeInfo. On first access it loads the last
 * summary saved as Gson JSON in an Outcome, or builds a new one, and then subscribes to
 * TestResultBus. Each incoming result is merged into the summary field by field; the summary is
 * then saved, queued for upload unless it is a sensor result, and used to rebuild the trade info.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.state.GsonDateAdapter;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultConverter;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.ImageErrorInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class DiagnosticsSession extends ContextWrapper implements TestResultBus.TestResultInterface {

    /**
     * Feature key of the Outcome that stores the summary. STORED_USAGE_SUMMARY_OBJ is the value
     * key inside that Outcome, and it holds the JSON text.
     */
    private static final String STORED_USAGE_SUMMARY = "STORED_USAGE_SUMMARY";
    private static final String STORED_USAGE_SUMMARY_OBJ = "STORED_USAGE_SUMMARY_OBJ";

    /**
     * init overwrites this with the stored or newly created summary. After that, onTestResult
     * merges results into it and the refresh methods replace it.
     */
    private UsageSummary usageResults = new UsageSummary();
    private ITestSessionManager testSessionManager;
    /**
     * volatile, so the double-checked locking in get hands other threads a fully built instance.
     */
    private volatile static DiagnosticsSession instance;
    private DeviceTradeInfo deviceTradeInfo;

    public boolean hasReceivedHomeButton() {
        return hasReceivedHomeButton;
    }

    public void setHasReceivedHomeButton(boolean hasReceivedHomeButton) {
        this.hasReceivedHomeButton = hasReceivedHomeButton;
    }

    public boolean hasReceivedPowerButton() {
        return hasReceivedPowerButton;
    }

    public void setHasReceivedPowerButton(boolean hasReceivedPowerButton) {
        this.hasReceivedPowerButton = hasReceivedPowerButton;
    }

    public boolean isWaitingForPowerButton() {
        return waitingForPowerButton;
    }

    public void setWaitingForPowerButton(boolean waitingForPowerButton) {
        this.waitingForPowerButton = waitingForPowerButton;
    }

    /**
     * Flags for the hardware-button tests. They are plain fields without synchronisation, read and
     * written only through the accessors above.
     */
    private boolean waitingForPowerButton;
    private boolean hasReceivedHomeButton;
    private boolean hasReceivedPowerButton;

    public DeviceTradeInfo getDeviceTradeInfo() {
        return deviceTradeInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageErrorInfo getImageErrorInfo() {
        return imageErrorInfo;
    }

    public void setImageErrorInfo(ImageErrorInfo imageErrorInfo) {
        this.imageErrorInfo = imageErrorInfo;
    }

    private ImageInfo imageInfo;
    private ImageErrorInfo imageErrorInfo;

    /**
     * Double-checked locking. The outer null check avoids taking the lock once the session exists,
     * and the inner check stops two threads that both saw null from each building a session. Only
     * the application context is wrapped, never the caller's own context.
     */
    public static DiagnosticsSession get(Context context) {
        if (instance == null) {
            synchronized (DiagnosticsSession.class) {
                if (instance == null) {
                    // init() runs before the assignment, so instance becomes non-null only after
                    // the summary is loaded and the bus subscription is in place.
                    instance = new DiagnosticsSession(context.getApplicationContext()).init();
                }
            }
        }
        return instance;
    }

    private DiagnosticsSession(Context context) {
        super(context);
    }

    private DiagnosticsSession init() {
        // Retrieve last usage results
        usageResults = getStoredUsageSummary();

        // Create failsafe usage results if none are available
        if (usageResults == null) usageResults = new UsageSummaryManager().create(this);
        // Subscribing comes after usageResults is set, because onTestResult writes into it.
        // StandardTestManager stays the manager until setTestSessionManager replaces it.
        TestResultBus.subscribeToTestResults(this);
        testSessionManager = new StandardTestManager(this);
        return this;
    }

    public void setTestSessionManager(ITestSessionManager testSessionManager){
        this.testSessionManager = testSessionManager;
    }

    public ITestSessionManager getTestSessionManager(){
        // Rebuilds a StandardTestManager if the manager was set to null. Both return paths hand
        // back the same field.
        if(this.testSessionManager == null){
            this.testSessionManager = new StandardTestManager(getApplicationContext());
            return testSessionManager;
        }
        return this.testSessionManager;
    }

    public ArrayList<EvaluationItem> getResultSummaryList(){
        // Delegates to whichever manager is active, so the list comes from StandardTestSummary or
        // TradeTestSummary depending on the mode.
        return testSessionManager.getResultSummaryItems();
    }

    private UsageSummary getStoredUsageSummary() {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .create();

        // Retrieve last usage results
        OutcomeDao outcomeDao = new OutcomeDao(this);
        Outcome storedInfo = outcomeDao.getItem(STORED_USAGE_SUMMARY);
        if (storedInfo != null) {
            // Deserialises with the same GsonDateAdapter that storeUsageSummary uses to write, so
            // Date fields are read back in the format they were stored in.
            UsageSummary usageSummary = gson.fromJson(storedInfo.getValue(STORED_USAGE_SUMMARY_OBJ).toString(), UsageSummary.class);
            return usageSummary;
        }else{
            // With nothing stored, the method returns null, and init turns that into a fresh
            // summary from UsageSummaryManager.
            return null;
        }
    }

    private void storeUsageSummary(UsageSummary usageUpdate){

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .create();

        // Store latest results for later retrieval
        Outcome outcome = new Outcome();
        outcome.feature = STORED_USAGE_SUMMARY;
        outcome.state = Outcome.State.SUCCESS;
        // The whole summary is written as one JSON string. It is saved through
        // OutcomeEvent.storeOutcome rather than directly through OutcomeDao, the class that reads
        // it back.
        outcome.setValue(STORED_USAGE_SUMMARY_OBJ, gson.toJson(usageUpdate));
        OutcomeEvent.storeOutcome(this, outcome);

    }

    public void refreshBackgroundTestResults(){
        // populateSummary takes the current summary and its return value replaces it. The result
        // is saved at once, so the next process start reloads it.
        usageResults = new UsageSummaryManager().populateSummary(this, usageResults);
        storeUsageSummary(usageResults);
    }

    public boolean deleteAllStoredResults(){

        // The in-memory summary is reset first, whether or not the stored copy is later deleted.
        // When nothing was stored, the method reports success straight away.
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao outcomeDao = new OutcomeDao(this);
        Outcome storedInfo = outcomeDao.getItem(STORED_USAGE_SUMMARY);
        if (storedInfo == null) return true;
        // Deletes by the Outcome's feature, which storeUsageSummary sets to STORED_USAGE_SUMMARY.
        return outcomeDao.delete(storedInfo.feature);

    }

    public void refreshDeviceLockState(){
        // Same replace-then-save pattern as refreshBackgroundTestResults, limited to the
        // lock-state part of the summary.
        usageResults = new UsageSummaryManager().populateLockState(this, usageResults);
        storeUsageSummary(usageResults);
    }

    public UsageSummary getUsageResults() {
        return usageResults;
    }

    public DeviceTradeInfo getCurrentOrStoredDeviceTradeInfo(){
        // Builds the trade info only when none is cached; otherwise it returns the cached object
        // until refreshDeviceTradeInfo rebuilds it.
        if(deviceTradeInfo == null){
            deviceTradeInfo = createDeviceTradeInfo();
        }
        return deviceTradeInfo;
    }

    private DeviceTradeInfo createDeviceTradeInfo(){
        DeviceTradeInfo info  = new DeviceTradeInfo();
        info.setDeviceColour(new DiagnosticsSettingsAdapter(this).getSelectedDeviceColour());
        info.wifiBroken = getUsageResults().getWifiBroken();
        // Boolean results become the strings TRUE or FALSE, and a null result gets a default that
        // depends on the field. For example, isScreenCracked() returning null gives
        // "INDETERMINATE", getBatteryHoldingCharge() returning null gives "TRUE", and the override
        // and charge-broken fields default to "FALSE".
        if (getUsageResults().getBatteryHoldingCharge_Override() != null) {
            info.batteryHoldingCharge_Override = getUsageResults().getBatteryHoldingCharge_Override() ? "TRUE" : "FALSE";
        } else {
            info.batteryHoldingCharge_Override = "FALSE";
        }
        if (getUsageResults().isScreenCracked() != null) {
            info.screenCracked = getUsageResults().isScreenCracked() ? "TRUE" : "FALSE";
        } else {
            info.screenCracked = "INDETERMINATE";
        }
        // These values are copied as the summary returns them, without the TRUE/FALSE conversion
        // above.
        info.lcdBroken = getUsageResults().getLcdBroken();
        info.cellDataBroken = getUsageResults().getCellDataBroken();
        if (getUsageResults().getBatteryChargeBroken() != null) {
            info.batteryChargeBroken = getUsageResults().getBatteryChargeBroken() ? "TRUE" : "FALSE";
        } else {
            info.batteryChargeBroken = "FALSE";
        }
        if (getUsageResults().getBatteryHoldingCharge() != null) {
            info.batteryHoldingCharge = getUsageResults().getBatteryHoldingCharge() ? "TRUE" : "FALSE";
        } else {
            info.batteryHoldingCharge = "TRUE";
        }
        info.accelerometer = getUsageResults().getAccelerometeFunctional();
        info.gyroscope = getUsageResults().getGyroscopeFunctional();
        info.magnetometer = getUsageResults().getMagnetometerFunctional();
        info.volumeUpButton = getUsageResults().getVolumeUpButtonFunctional();
        info.volumeDownButton = getUsageResults().getVolumeDownButtonFunctional();
        info.muteButton = getUsageResults().getMuteButtonFunctional();
        info.powerButton = getUsageResults().getPowerButtonFunctional();
        info.homeButton = getUsageResults().getHomeButtonFunctional();
        // A questionnaire already on the previously cached info is carried over, so a rebuild
        // keeps it. Only when there is none is it fetched from TradeManager.
        if(deviceTradeInfo != null && deviceTradeInfo.completedQuestionnaire != null){
            info.completedQuestionnaire = deviceTradeInfo.completedQuestionnaire;
        }else{
            info.completedQuestionnaire = TradeManager.getInstance(getApplicationContext()).getQuestionnaire();
        }
        return info;
    }

    @Override
    public void onTestResult(TestResult testResult) {

        // A null result changes nothing: nothing is stored, uploaded or refreshed.
        if(testResult == null){
            return;
        }

        // Convert result data type to a usage summary
        UsageSummary resultDetail = TestResultConverter.convertToUsageSummary(testResult);

        // Update matching usage result parameters
        Field []fields = resultDetail.getClass().getDeclaredFields();
        // Reflection merge: each declared field of the converted summary that holds a non-null
        // value overwrites the same-named field of usageResults, and null fields leave the current
        // value alone. For example, a result that sets only the cracked-screen field updates that
        // one field and keeps every earlier result. A primitive field would box to a non-null
        // value, so it would always be copied.
        for(Field f : fields){
            f.setAccessible(true); //Needed to modify private field
            try {
                Object value = f.get(resultDetail);
                if (value != null){
                    // If the field is not found or cannot be accessed, the exception is only
                    // printed, that field is skipped and the loop moves on to the next.
                    Field fReceiver = usageResults.getClass().getDeclaredField(f.getName());
                    fReceiver.setAccessible(true);
                    fReceiver.set(usageResults, value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // Store summary
        storeUsageSummary(usageResults);
        // Upload the test results if necessary
        uploadTestResults(testResult.getTestResultType());
        // Refresh the trade info now that the information has been updated.
        refreshDeviceTradeInfo();
    }

    private void uploadTestResults(TestResultType type){

        // Magnetometer, accelerometer and gyroscope results are only stored locally. Every other
        // type enqueues ResultsIntentService with an intent that carries no extras.
        if(type == TestResultType.DEVICE_MAGNETOMETER
                || type == TestResultType.DEVICE_ACCELEROMETER
                || type == TestResultType.DEVICE_GYROSCOPE){
            // Sensor results are not uploaded
        }else{
            // Upload results online if necessary
            final Intent intent = new Intent(this, ResultsIntentService.class);
            ResultsIntentService.enqueue(getApplicationContext(), intent);
        }
    }

    public void refreshDeviceTradeInfo() {
        // Always rebuilds. createDeviceTradeInfo still reads the old cached object to carry over
        // the questionnaire before this assignment replaces it.
        deviceTradeInfo = createDeviceTradeInfo();
    }
}
