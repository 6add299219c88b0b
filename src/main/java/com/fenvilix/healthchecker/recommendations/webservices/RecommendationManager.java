/*
 * Process-wide hub that runs three read requests against the fault-check service and passes each
 * result or error on to registered observers. The three are recommendations for a report, the
 * maximum OS version for a device, and thresholds for a brand. Each fetch builds a fresh
 * web-service wrapper around this object's application context. Its Retrofit callback calls one
 * private notify method, which loops over a snapshot of the shared observer list. Nothing is
 * cached, so an observer must be added before a fetch completes to hear its outcome.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendationManager extends ContextWrapper {

    /**
     * Each request reaches observers through one success method or its matching failure method.
     * Every observer gets every callback, including those for queries it did not start, because
     * the manager does not record who asked.
     */
    public interface RecommendationObserver {
        void onSuccessRecommendationQuery(List<RecommendationDTO> recommendations);
        void onFailureRecommendationQuery(RetrofitError error);
        void onSuccessMaxOSQuery(RecommendationMaxOSVersionDTO maxOSVersionDTO);
        void onFailureMaxOSQuery(RetrofitError error);
        void onSuccessThresholdQuery(List<RecommendationThresholdDTO> recommendationThresholdDTOs);
        void onFailureThresholdQuery(RetrofitError error);
    }

    /**
     * volatile makes the unlocked read in getInstance see a fully constructed object once another
     * thread has published it.
     */
    private static volatile RecommendationManager instance = null;

    /**
     * Plain ArrayList with no locking: add, remove and notify are expected on one thread. Notify
     * loops iterate over a copy, so an observer may remove itself during a callback.
     */
    private final ArrayList<RecommendationObserver> observers = new ArrayList<>();

    /**
     * Only the first caller's context is kept; later contexts are ignored. Its application context
     * is stored, so an Activity passed first is not retained by the singleton.
     */
    public static RecommendationManager getInstance(final Context context) {
        // The outer check avoids the lock once the instance exists. The inner check, under the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RecommendationManager.class) {
                if (instance == null) {
                    instance = new RecommendationManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RecommendationManager(final Context base) {
        super(base);

    }

    /**
     * A new wrapper and a new service are built on every call. Calling twice sends two requests,
     * and every observer hears both outcomes in whatever order they return.
     */
    public void fetchMaxOSVersion(final String tagCode) {
        final RecommendationMaxOSVersionWS maxOSVersionWS = new RecommendationMaxOSVersionWS(this);
        maxOSVersionWS.fetchMaxOSVersion(tagCode, new Callback<RecommendationMaxOSVersionDTO>() {
            @Override
            public void success(RecommendationMaxOSVersionDTO maxOSVersionDTO, Response response) {
                notifyMaxOSSuccess(maxOSVersionDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyMaxOSFailure(retrofitError);
            }
        });
    }

    /**
     * brandId fills the {brand_id} path segment. The reply list goes to observers as received,
     * with no sorting or filtering here.
     */
    public void fetchThresholds(final String brandId) {
        final RecommendationThresholdsWS recommendationThresholdsWS = new RecommendationThresholdsWS(this);
        recommendationThresholdsWS.fetchThresholds(brandId, new Callback<List<RecommendationThresholdDTO>>() {
            @Override
            public void success(List<RecommendationThresholdDTO> recommendationThresholdDTOs, Response response) {
                notifyThresholdSuccess(recommendationThresholdDTOs);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyThresholdFailure(retrofitError);
            }
        });
    }

    /**
     * tagCode and reportId both go into the request path. Every observer gets the same list
     * instance, so one observer changing it changes what later observers see.
     */
    public void fetchRecommendations(final String tagCode, final long reportId) {
        final RecommendationsWS recommendationWS = new RecommendationsWS(this);
        recommendationWS.fetchRecommendations(tagCode, reportId, new Callback<List<RecommendationDTO>>() {
            @Override
            public void success(List<RecommendationDTO> recommendations, Response response) {
                notifyRecommendationsSuccess(recommendations);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyRecommendationsFailure(retrofitError);
            }
        });
    }

    /**
     * The contains check keeps each observer at most once, so adding it twice does not double its
     * callbacks. Matching uses the observer's equals.
     */
    public void addObserver(RecommendationObserver observer) {
        if (! observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public void removeObserver(RecommendationObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    private void notifyRecommendationsSuccess(final List<RecommendationDTO> recommendations) {
        // Observers are called in the order they were added. An exception thrown by one stops the
        // loop, and the observers after it miss the event.
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onSuccessRecommendationQuery(recommendations);
        }
    }

    private void notifyRecommendationsFailure(final RetrofitError error) {
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onFailureRecommendationQuery(error);
        }
    }

    private void notifyMaxOSSuccess(RecommendationMaxOSVersionDTO maxOSVersionDTO) {
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onSuccessMaxOSQuery(maxOSVersionDTO);
        }
     }

    private void notifyMaxOSFailure(RetrofitError retrofitError) {
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onFailureMaxOSQuery(retrofitError);
        }
    }

    private void notifyThresholdSuccess(List<RecommendationThresholdDTO> recommendationThresholdDTOs) {
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onSuccessThresholdQuery(recommendationThresholdDTOs);
        }
    }

    private void notifyThresholdFailure(RetrofitError retrofitError) {
        for (RecommendationObserver observer : new ArrayList<>(observers)) {
            observer.onFailureThresholdQuery(retrofitError);
        }
    }
}
