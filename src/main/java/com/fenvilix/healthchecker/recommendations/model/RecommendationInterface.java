/*
 * Contract for one device check: it supplies a header, advice points, a pass or fail state, and
 * text describing the measured value, and every implementation must be Serializable.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;

import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.io.Serializable;
import java.util.List;

public interface RecommendationInterface extends Serializable
{
	public String getHeader(Context context);

	public List<RecommendationPointDTO> getPoints(Context context);

	public RecommendationResultState getResult();

	public String getExtraInfo(Context context);
}
