/*
 * Saves a condition question's selected answer to the LeaseQuestionStore instead of the
 * questionnaire. saveToQuestionnaire is empty, and saveSelectedAnswer loads the stored list, sets
 * the answer on each question with a matching id and writes the whole list back.
 */
package com.fenvilix.healthchecker.lease.screens;

import com.fenvilix.healthchecker.lease.LeaseQuestionStore;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

public class LeaseQuestionFragment extends ConditionFragmentBase
{


    @Override
    protected void saveToQuestionnaire(final Answer answer)
    {

    }


    @Override
    protected void saveSelectedAnswer(final Question question, final Answer value)
    {
        final LeaseQuestionStore questionStore = LeaseQuestionStore.getInstance(context);
        final List<Question> questions = questionStore.loadQuestions();

        // Every question whose id matches gets the answer, not just the first; the full list is
        // rewritten even when nothing matches.
        for(int i = 0; i < questions.size(); ++i) {
            final Question q = questions.get(i);
            if(q.getQuestionId().equals(question.getQuestionId()) ) {
                questions.get(i).setSelectedAnswer(value);
            }
        }

        questionStore.storeQuestions(questions);
    }
}
