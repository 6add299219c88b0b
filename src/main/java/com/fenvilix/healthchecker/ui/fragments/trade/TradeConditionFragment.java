/*
 * Trade-flow version of the condition screen, which stores an answer in two places. The selected
 * answer goes onto the matching entry of the trade question list held by TradeManager, and that
 * list is written back. The answer value also goes into the modifier answers of the session's
 * device trade info, keyed by the base class's id_2.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.text.TextUtils;

import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;
import java.util.Set;

/**
 * Condition fragment used by the Trade flow to save the selected item from the
 * Condition Screen
 */
public class TradeConditionFragment extends ConditionFragmentBase {

	/**
	 * Saves the selected answer to the stored trade questions <br>
	 * <br>
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSelectedAnswer(Question question, Answer selectedAnswer) {
		TradeManager tradeManager = TradeManager.getInstance(context);
		List<Question> questions = tradeManager.getStoredQuestions();

		// Every stored question with a matching id gets the answer, and the list is stored again
		// even when nothing matched.
		for (int i = 0; i < questions.size(); i++) {
			if (questions.get(i).getQuestionId().equals(question.getQuestionId()))
				questions.get(i).setSelectedAnswer(selectedAnswer);
		}
		tradeManager.storeQuestions(questions);
	}

	/**
	 * Override to save in the right place for trade ins
	 */
	@Override
	protected void saveToQuestionnaire(Answer answer) {
		// With an empty id_2 the questionnaire is left untouched.
		if (!TextUtils.isEmpty(id_2)) {
			DeviceTradeInfo tradeInfo = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();

			// The questionnaire is created on first use so the modifier answers can be read from
			// it.
			if (tradeInfo.completedQuestionnaire == null) {
				tradeInfo.completedQuestionnaire = new CompletedQuestionnaire();
			}

			Set<CompletedAnswer> answers = tradeInfo.completedQuestionnaire.getModifierAnswers();
			CompletedAnswer completedAnswer = new CompletedAnswer();
			completedAnswer.setQuestionId(id_2);
			completedAnswer.setAnswerValue(answer.getAnswerValue());
			// Set.add keeps an element already judged equal, so an existing equal entry is removed
			// first so that the new object and its new answer value take its place.
			if (!answers.contains(completedAnswer)) {
				answers.add(completedAnswer);
			} else {
				answers.remove(completedAnswer);
				answers.add(completedAnswer);
			}

			// The set is assigned back and the session refreshed so the updated trade info takes
			// effect there.
			tradeInfo.completedQuestionnaire.setModifierAnswers(answers);
			DiagnosticsSession.get(context).refreshDeviceTradeInfo();
		}
	}
}
