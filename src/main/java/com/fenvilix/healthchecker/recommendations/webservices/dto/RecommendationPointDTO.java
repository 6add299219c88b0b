/*
 * Holds one bullet point of a recommendation, read by Gson from the fields Key and Text.
 * getPointText returns the localised string resource named by Key when Key is set and found in the
 * app package; otherwise it returns Text. A point built through the constructor has no Key, so it
 * shows its Text.
 */
package com.fenvilix.healthchecker.recommendations.webservices.dto;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * DTO for a single point of a {@link RecommendationDTO}.
 */
public class RecommendationPointDTO implements Serializable {

    @SerializedName("Key")
    private String key;

    @SerializedName("Text")
    private String text;

    public RecommendationPointDTO(String text) {
        this.text = text;
    }

    public String getPointText(Context context) {

        if (key == null) {
            return text;
        }

        int resourceId = getStringResourceIdForKeyName(context, key);

        // A resource id of 0 means getIdentifier found no string with that name, so the raw Text
        // is used.
        if (resourceId == 0) {
            return text;
        }

        String pointText = context.getString(resourceId);

        return pointText;

    }

    private int getStringResourceIdForKeyName(Context context, String keyName) {

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(keyName, "string", packageName);
        return resId;

    }

}
