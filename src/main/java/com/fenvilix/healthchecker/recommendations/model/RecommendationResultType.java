/*
 * Identifies five kinds of check: OS version, restart age, storage, screen brightness and CPU
 * activity.
 */
package com.fenvilix.healthchecker.recommendations.model;

public enum RecommendationResultType
{
	RECOMMENDATION_LATEST_OS_VERSION,
	RECOMMENDATION_LAST_RESTART_DAYS_THRESHOLD,
	RECOMMENDATION_SUFFICIENT_STORAGE,
	RECOMMENDATION_SCREEN_NOT_TOO_BRIGHT,
	RECOMMENDATION_CPU_ACTIVITY_UNDER_LIMIT,
}
