package com.fenvilix.healthchecker.recommendations.ui.fragments;

import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;

/**
 * This interface returns clicked item in recommendations list
 */

public interface RecommendationClickCallback {
    /**
     * Receives the recommendation behind the row the user tapped.
     */
    void onRecommendationClick(RecommendationInterface recommendationInterface);
}
