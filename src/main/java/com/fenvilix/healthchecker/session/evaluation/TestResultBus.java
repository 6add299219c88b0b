package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 *  A class that provides a subscribe/notify style service for communicating results
 */

public class TestResultBus {

    /** The class id for the diagnostics session, which is notified before all other subscribers */

    private final static String diagnosticsSessionClassId = "com.fenvilix.healthchecker.session.DiagnosticsSession";

    /**
     * Static and shared process-wide, so a subscription stays until it is removed explicitly. Each
     * class name holds at most one subscriber.
     */
    private static ConcurrentHashMap<String, TestResultInterface> testResultSubscribers = new ConcurrentHashMap<>();

    /**
     * Method used to subscribe to test result updates.
     *
     * @param testResultSubscriber An object that implements the TestResultInterface
     */
    public static <T> void subscribeToTestResults(T testResultSubscriber) {

        //If the subscriber is an implementation of the TestResultsInterface AND is not already a subscriber, subscribe to results
        if(testResultSubscriber instanceof TestResultInterface && !isSubscribedToTestResults(testResultSubscriber)) testResultSubscribers.put(subscriberKey(testResultSubscriber), (TestResultInterface) testResultSubscriber);

    }

    /**
     * Method returns true if the subscriber already subscribed to test results
     *
     * @param testResultSubscriber An object that implements the TestResultInterface
     */
    public static <T> boolean isSubscribedToTestResults(T testResultSubscriber) {
        // Subscribers are keyed by canonical class name, so a second instance of the same class
        // counts as already subscribed and is never added. An anonymous or local class has no
        // canonical name, so its binary class name is used as the key instead.
        return testResultSubscribers.containsKey(subscriberKey(testResultSubscriber));
    }

    private static String subscriberKey(Object testResultSubscriber) {
        String key = testResultSubscriber.getClass().getCanonicalName();
        return key != null ? key : testResultSubscriber.getClass().getName();
    }

    /**
     * Method used to cancel test result update subscription.
     *
     * @param testResultSubscriber An object that implements the TestResultInterface
     */
    public static <T> void unsubscribeFromTestResults(T testResultSubscriber) {

        //If the subscriber is an implementation of the TestResultsInterface AND is a subscriber, unsubscribe from results
        if(testResultSubscriber instanceof TestResultInterface && isSubscribedToTestResults(testResultSubscriber)) testResultSubscribers.remove(subscriberKey(testResultSubscriber));

    }

    /**
     * Method used to send a test result to all subscribers, the diagnostics session first.
     * @param testResultData The test result to pass on.
     */
    public static void onTestResult(TestResult testResultData) {

        //The diagnostics session class ID is looked for explicitly
        if(testResultSubscribers.containsKey(diagnosticsSessionClassId)) testResultSubscribers.get(diagnosticsSessionClassId).onTestResult(testResultData);

        // Iterating the key set of a ConcurrentHashMap does not throw if a subscriber subscribes
        // or unsubscribes during a callback. Such changes may or may not be seen in this pass.
        for(String subscriberClassId: testResultSubscribers.keySet()) {

            //Ignore diagnosticsSession as it is already dealt with, explicitly.
            if(subscriberClassId.equalsIgnoreCase(diagnosticsSessionClassId)) continue;

            // The key can be removed between reading the key set and this get, which would give
            // null here. The diagnostics session is skipped because it was already notified first,
            // so it never gets the same result twice.
            TestResultInterface subscriber = testResultSubscribers.get(subscriberClassId);
            if(subscriber != null) subscriber.onTestResult(testResultData);
        }

    }

    public static void onScreenResult(ImageInfo testResultData) {

        // A null image is dropped here, so screen subscribers never receive null.
        if(testResultData == null) {
            return;
        }

        // Only subscribers that also implement ScreenTestResultInterface are called. Order follows
        // the map, with no diagnostics-session-first rule as in onTestResult.
        for(TestResultInterface testResultSubscriber: testResultSubscribers.values()) {
            if(testResultSubscriber instanceof ScreenTestResultInterface)
                ((ScreenTestResultInterface) testResultSubscriber).onScreenTestResult(testResultData);
        }

    }

    /**
     * Sent to the same screen subscribers as onScreenResult, with no payload.
     */
    public static void onScreenResultUploadFailed() {

        for(TestResultInterface testResultSubscriber: testResultSubscribers.values()) {
            if(testResultSubscriber instanceof ScreenTestResultInterface)
                ((ScreenTestResultInterface) testResultSubscriber).onScreenResultUploadFailed();
        }

    }

    /**
     * Interface that enforces implementation of callback
     */
    public interface TestResultInterface {

        void onTestResult(TestResult testResultData);

    }

    /**
     * A screen subscriber must also handle plain test results, because it registers through the
     * same map.
     */
    public interface ScreenTestResultInterface extends TestResultInterface {

        void onScreenTestResult(ImageInfo testResultData);
        void onScreenResultUploadFailed();


    }

}
