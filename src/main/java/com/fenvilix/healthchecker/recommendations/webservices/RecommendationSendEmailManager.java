/*
 * Process-wide singleton that posts the recommendations e-mail request and reports success or
 * failure to registered observers. sendEmail builds a new SendRecommendationEmailWS around this
 * object's application context. Its callback calls the notify methods, which loop over a snapshot
 * of the observer list. The list has no locking, and observers added after the reply arrives hear
 * nothing, because the outcome is not stored.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendationSendEmailManager extends ContextWrapper {

    public interface RecommendationSendEmailObserver {
        void onSuccessSendEmail();
        void onFailureSendEmail(RetrofitError error);
    }

    private static volatile RecommendationSendEmailManager instance = null;

    /**
     * Each notify loop iterates over a copy, so an observer may remove itself while it is being
     * called. The contains checks keep each observer at most once.
     */
    private final ArrayList<RecommendationSendEmailObserver> observers = new ArrayList<>();

    public static RecommendationSendEmailManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (RecommendationSendEmailManager.class) {
                if (instance == null) {
                    // The application context is stored, so an Activity passed to the first call
                    // is not held by the singleton.
                    instance = new RecommendationSendEmailManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private RecommendationSendEmailManager(final Context base) {
        super(base);
    }

    public void sendEmail(String emailAddress) {
        final SendRecommendationEmailWS sendRecommendationEmailWS = new SendRecommendationEmailWS(this);
        sendRecommendationEmailWS.send(emailAddress, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                notifySendEmailSuccess();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifySendEmailFailure(retrofitError);
            }
        });

    }

    public void addObserver(RecommendationSendEmailObserver observer) {
        if (! observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(RecommendationSendEmailObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /**
     * Public, so outside code can broadcast a success or failure without any request having run.
     */
    public void notifySendEmailSuccess() {
        for (RecommendationSendEmailObserver observer : new ArrayList<>(observers)) {
            observer.onSuccessSendEmail();
        }
    }

    public void notifySendEmailFailure(RetrofitError error) {
        for (RecommendationSendEmailObserver observer : new ArrayList<>(observers)) {
            observer.onFailureSendEmail(error);
        }
    }
}
