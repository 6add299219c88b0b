/*
 * Outcome of a single check; the checks in this package return only PASSED or FAILED.
 */
package com.fenvilix.healthchecker.recommendations.model;

public enum RecommendationResultState
{
	PASSED, FAILED, INFORMATION
}
