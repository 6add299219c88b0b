/*
 * Caches the recommendation list as a single JSON string in a private preferences file, next to a
 * refresh flag. saveRecommendations serialises the list with Gson and clears the flag.
 * getRecommendations parses the string back into a mutable list, or returns an empty list when
 * nothing is stored. clearAll removes both keys, after which needsRefresh reports true again.
 */
package com.fenvilix.healthchecker.recommendations.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationsSharedPrefs {
    private Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public RecommendationsSharedPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("RecommendationsPrefsFile", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void markForRefresh() {
        editor.putBoolean("needsRefresh", true).commit();
    }

    public boolean needsRefresh() {
        return preferences.getBoolean("needsRefresh", true);
    }

    public void saveRecommendations(List<RecommendationDTO> recommendationDTOs) {
        // A null or empty list writes nothing, so the cached list stays and any pending refresh
        // stays pending.
        if (recommendationDTOs == null || recommendationDTOs.isEmpty()) {
            return;
        }

        String json = RecommendationsSharedPrefs.toJson2(recommendationDTOs);

        editor.putBoolean("needsRefresh", false).commit();
        editor.putString("recommendationsList", json).commit();
    }

    public void clearAll() {
        editor.clear().commit();
    }

    public List<RecommendationDTO> getRecommendations() {
        // The empty default sends a missing key to the else branch, which returns a new empty
        // list.
        String json = preferences.getString("recommendationsList", "");
        if (!TextUtils.isEmpty(json)) {
            return fromJson2(json, RecommendationDTO[].class);
        } else {
            return new ArrayList<>();
        }
    }

    private static String toJson2(List<RecommendationDTO> objectList) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<RecommendationDTO> type so that
        // Gson knows the element type.
        Type type = new TypeToken<List<RecommendationDTO>>() {
        }.getType();
        return gson.toJson(objectList, type);
    }

    private static <T> List<T> fromJson2(String json, Class<T[]> classOfT) {
        Gson gson = new Gson();
        // The JSON is parsed as an array, which sidesteps generic erasure. Arrays.asList gives a
        // fixed-size view, so it is copied into an ArrayList to make the result mutable.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, classOfT)));
    }
}
