/*
 * Carries one recommendation that Gson reads from the JSON fields HeaderText, HeaderKey and
 * Points, and exposes it through RecommendationInterface. The header is resolved when it is shown:
 * a HeaderKey that names a string resource in the app's own package wins, and HeaderText is the
 * fallback. Points are handed back unchanged, and there is no extra info.
 */
package com.fenvilix.healthchecker.recommendations.webservices.dto;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.model.RecommendationResultState;

import java.io.Serializable;
import java.util.List;

/**
 * DTO for a recommendation with a header and a list of points.
 */
public class RecommendationDTO implements RecommendationInterface, Serializable {

    @SerializedName("HeaderText")
    private String headerText;

    @SerializedName("HeaderKey")
    private String headerKey;

    @SerializedName("Points")
    private List<RecommendationPointDTO> points = null;

    public RecommendationDTO() {

    }


    @Override
    public String getHeader(Context context) {

        if (headerKey == null) {
            return headerText;
        }

        int headerResId = getStringResourceIdForKeyName(context, headerKey);

        // getIdentifier gives 0 when no string resource has that name, so a key the app does not
        // know falls back to HeaderText. A null key skips the lookup entirely.
        if (headerResId == 0) {
            return headerText;
        }

        String headerString = context.getString(headerResId);

        return headerString;

    }

    private int getStringResourceIdForKeyName(Context context, String keyName) {

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(keyName, "string", packageName);
        return resId;

    }

    // Always reports a passed result
    @Override
    public RecommendationResultState getResult() {
        return RecommendationResultState.PASSED;
    }

    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        return points;
    }

    @Override
    public String getExtraInfo(Context context) {
        return null;
    }

    public void setPoints(List<RecommendationPointDTO> points) {
        this.points = points;
    }
}
