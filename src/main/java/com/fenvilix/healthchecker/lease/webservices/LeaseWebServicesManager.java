/*
 * Runs the lease web-service flow and reports its outcome to registered observers.
 * fetchTestsConfig chains into fetchQuestions on success. It saves the test configs and
 * store-locator URL to LeasePrefs, then the questions to LeaseQuestionStore, and only after that
 * notifies success; a failure at any step notifies failure with the Retrofit error. submitUpgrade
 * turns the stored questions into answer DTOs, posts them with the current test session id, and
 * records a confirmation id. Every operation reports through the same observer list and the same
 * two callbacks, so an observer cannot tell from the callback alone which request finished.
 */
package com.fenvilix.healthchecker.lease.webservices;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.healthchecker.lease.LeaseQuestionStore;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseTestConfigDTO;
import com.fenvilix.healthchecker.lease.webservices.dto.QuestionAnswerDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lease application level singleton managing Webservices operations
 */
public class LeaseWebServicesManager extends ContextWrapper {
        private final static String TAG = "LeaseWebServicesMgr";

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object once the field is non-null.
     */
    private static volatile LeaseWebServicesManager instance;

    /**
     * Registered listeners; addObserver keeps this list free of duplicates, and both notify
     * methods iterate over a copy of it.
     */
    private final ArrayList<LeaseInfoObserver> observers = new ArrayList<>();

    /**
     * A singleton. Constructor is private so use LeaseWebServicesManager.getInstance()
     * context is android context
     */
    private LeaseWebServicesManager(Context context) {
        // Holding the application context rather than the caller's keeps this long-lived singleton
        // from retaining an Activity that was passed in.
        super(context.getApplicationContext());
    }

    /**
     * Return the singleton, creating it on first use.
     *
     * @return The singleton object.
     */
    public static LeaseWebServicesManager getInstance(Context context) {
        // Double check so that only the first creation is synchronized
        if (instance == null) {
            synchronized (LeaseWebServicesManager.class) {
                // The second check inside the lock stops two threads that both saw null outside it
                // from each creating an instance.
                if (instance == null) {
                    instance = new LeaseWebServicesManager(context);
                }
            }
        }
        // The context argument only matters on the first call; later calls return the existing
        // instance and ignore it.
        return instance;
    }

    /**
     * Retrieve the test config from the web service and store it,
     * then retrieve the questions
     */
    public void fetchTestsConfig() {
        // A LeaseWebservices is built per call, so the tag code and server URL it reads in its
        // constructor are those in settings at the time of this call.
        LeaseWebservices leaseWebservices = new LeaseWebservices(getBaseContext());

        Callback<LeaseTestConfigDTO> testsConfigCallback = new Callback<LeaseTestConfigDTO>() {
            @Override
            public void success(LeaseTestConfigDTO leaseTestConfigDTO, Response response) {
                handleTestsConfig(leaseTestConfigDTO, response);
            }

            public void handleTestsConfig(LeaseTestConfigDTO leaseTestConfigDTO, Response response) {
                Log.d(TAG, "getTests() success");
                LeasePrefs leasePrefs = new LeasePrefs(getBaseContext());
                // Configs and store locator are saved before fetchQuestions starts, so both are
                // already stored when observers later hear success; if this config request fails,
                // the question request is never sent.
                leasePrefs.saveTestConfigs(leaseTestConfigDTO.getTests());
                leasePrefs.setStoreLocatorUrl(leaseTestConfigDTO.getStoreLocator());
                fetchQuestions();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Observers receive the same failure callback here as for a question or upgrade
                // failure.
                notifyObserversFailure2(retrofitError);
            }
        };
        leaseWebservices.fetchTestsConfig(testsConfigCallback);
    }


    private void fetchQuestions() {
        LeaseWebservices leaseWebservices = new LeaseWebservices(getBaseContext());

        Callback<List<Question>> questionsCallback = new Callback<List<Question>>() {
            @Override
            public void success(List<Question> questions, Response response) {
                handleQuestions(questions, response);
            }

            public void handleQuestions(List<Question> questions, Response response) {
                Log.d(TAG, "getQuestions() success");
                LeaseQuestionStore leaseQuestionStore = LeaseQuestionStore.getInstance(getBaseContext());
                leaseQuestionStore.storeQuestions(questions);
                LeasePrefs leasePrefs = new LeasePrefs(getBaseContext());
                // The retrieved flag is set before observers are notified, so an observer that
                // reads prefs in its callback already sees it as true.
                leasePrefs.setQuestionsRetrieved(true);
                notifyObserversSuccess2();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "getQuestions() failure");
                notifyObserversFailure2(retrofitError);
            }
        };

        leaseWebservices.fetchQuestions(questionsCallback);
    }

    /**
     * Submit the final Question Answer list to the web service
     * and store the returned lease confirmationId
     */
    public void submitUpgrade() {
        LeaseUpgradeDTO leaseUpgradeDTO = new LeaseUpgradeDTO();
        // Works on the questions stored earlier by fetchQuestions, and needs each one to carry a
        // selected answer, because getSelectedAnswer() is dereferenced for every entry.
        List<Question> questions = LeaseQuestionStore.getInstance(getBaseContext()).loadQuestions();

        List<QuestionAnswerDTO> questionAnswerDTOs = new ArrayList<>();
        for (Question question : questions) {
            Log.d(TAG, "Question id + answer= " + question.getQuestionId() + " : " + question.getSelectedAnswer().getAnswerValue());
            QuestionAnswerDTO questionAnswerDTO = new QuestionAnswerDTO();
            // Each DTO pairs a question id with the value of the chosen answer, and the list keeps
            // the order of the stored questions.
            questionAnswerDTO.setQuestion(question.getQuestionId());
            questionAnswerDTO.setAnswer(question.getSelectedAnswer().getAnswerValue());
            questionAnswerDTOs.add(questionAnswerDTO);
        }
        leaseUpgradeDTO.setConditionAssessment(questionAnswerDTOs);

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(getBaseContext());
        // The session id becomes a path segment of the upgrade URL, not part of the body.
        long testSessionId = diagnosticsSettingsAdapter.getTestSessionId();

        LeaseWebservices leaseWebservices = new LeaseWebservices(getBaseContext());

        Callback<LeaseUpgradeDTO> leaseUpgradeCallback = new Callback<LeaseUpgradeDTO>() {
            @Override
            public void success(LeaseUpgradeDTO testsUpgradeDTO, Response response) {
                handleUpgrade(testsUpgradeDTO, response);
            }

            public void handleUpgrade(LeaseUpgradeDTO testsUpgradeDTO, Response response) {
                Log.d(TAG, "Upgrade Confirmation confirmationId: " + testsUpgradeDTO.getConfirmationId());
                LeasePrefs leasePrefs = new LeasePrefs(getBaseContext());
                // A null or empty confirmation id in the response is stored as the literal
                // INELIGIBLE, so a successful submit always leaves a value in LeasePrefs.
                if (!TextUtils.isEmpty(testsUpgradeDTO.getConfirmationId())) {
                    leasePrefs.setConfirmationId(testsUpgradeDTO.getConfirmationId());
                } else {
                    leasePrefs.setConfirmationId("INELIGIBLE");
                }
                Log.d(TAG, "Show Upgrade Confirmation screen with confirmationId: " + testsUpgradeDTO.getConfirmationId());
                notifyObserversSuccess2();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "Upgrade confirmation web service failed " + retrofitError.toString());
                notifyObserversFailure2(retrofitError);
            }
        };

        leaseWebservices.submitUpgrade(leaseUpgradeDTO, testSessionId, leaseUpgradeCallback);
    }

    /**
     * Callback event for LeaseInfoObserver observers
     */
    public interface LeaseInfoObserver {
        /**
         * Called after whichever operation succeeded: the end of the config-and-questions chain,
         * or an upgrade submit.
         */
        public void onSuccessTestsInfoQuery();

        public void onFailureTestsInfoQuery(RetrofitError error);
    }

    /**
     * Add an observer, it will get notified when a lease web service call succeeds or fails
     *
     * @param observer
     */
    public void addObserver(LeaseInfoObserver observer) {
        // The contains check makes repeated registration harmless, so one observer gets one
        // callback per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Remove an observer
     * @param observer
     */
    public void removeObserver(LeaseInfoObserver observer) {
        // Removing an observer that was never added does nothing.
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /**
     * Notify each observer that the web service success happened.
     */
    public void notifyObserversSuccess2() {
        Log.d(TAG, "notifyObserversSuccess()");

        // Iterating over a copy lets an observer add or remove observers, itself included, inside
        // its callback without a ConcurrentModificationException.
        for (LeaseInfoObserver observer : new java.util.ArrayList<>(observers)) {
            observer.onSuccessTestsInfoQuery();
        }
    }

    /**
     * Notify each observer that the web service failure happened.
     */
    public void notifyObserversFailure2(RetrofitError error) {
        Log.d(TAG, "notifyObserversFailure()");

        // Same copy-before-iterate as the success path, for the same reason.
        for (LeaseInfoObserver observer : new java.util.ArrayList<>(observers)) {
            observer.onFailureTestsInfoQuery(error);
        }
    }
}
