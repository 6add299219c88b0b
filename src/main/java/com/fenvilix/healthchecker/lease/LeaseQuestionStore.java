/*
 * Persists the lease condition questions as a JSON string inside a metrics Outcome record and
 * reads them back. storeQuestions serializes the list with Gson and hands the Outcome to
 * OutcomeEvent. loadQuestions fetches the Outcome by the same feature key through OutcomeDao and
 * parses the JSON, so both sides must agree on QUESTIONS_KEY and the "QUESTIONS" value name.
 */
package com.fenvilix.healthchecker.lease;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.feature.LeaseFeature;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LeaseQuestionStore extends ContextWrapper
{
    public static final String FEATURE_ID = LeaseFeature.ID;
    public static final String QUESTIONS_KEY = FEATURE_ID + "_QUESTIONS";

    private static volatile LeaseQuestionStore instance;

    private LeaseQuestionStore(Context context)
    {
        super(context);
    }

    /**
     * Lazily creates one shared instance around the application context, so the store does not
     * hold on to a caller's Activity. Once the instance exists, later calls ignore their context
     * argument.
     */
    public static LeaseQuestionStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LeaseQuestionStore(context.getApplicationContext());
        }
        return instance;
    }

    public void storeQuestions(List<Question> questions)
    {
        Outcome outcome = new Outcome();
        outcome.feature = QUESTIONS_KEY;
        outcome.state = Outcome.State.SUCCESS;
        String serializedQuestions = serializeQuestions(questions);
        outcome.setValue("QUESTIONS", serializedQuestions);
        OutcomeEvent.storeOutcome(this, outcome);
    }

    public List<Question> loadQuestions()
    {
        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(QUESTIONS_KEY);
        // A missing outcome yields an empty list rather than null, so callers such as
        // getAllTestsPlay can call size() on the result directly.
        if (outcome != null)
        {
            String serializedList = (String) outcome.getValue("QUESTIONS");
            List<Question> questions = GsonUtils.stringToArrayList(serializedList, Question[].class);
            return questions;
        }
        return new ArrayList<>();
    }

    private static String serializeQuestions(List<Question> questions)
    {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Question>>() {}.getType();
        String json = gson.toJson(questions, type);
        return json;
    }
}
