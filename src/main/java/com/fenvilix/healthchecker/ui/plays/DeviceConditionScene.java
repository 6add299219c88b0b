/*
 * Turns a list of condition questions into a play with one part per question, each showing the
 * given fragment class for its question. Questions come from the constructor or, when that list is
 * null, are loaded from ConditionQuestionUtils on the first getPlay call. The play can start at a
 * named part set through setStartAtPart. It finishes with QuestionsCompleteEvent, which raises an
 * answer-updated notice and moves on when passed, or cancels otherwise.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.ui.fragments.trade.ConditionPlayBuilder;
import com.fenvilix.healthchecker.ui.fragments.trade.DeviceConditionView;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.List;

public class DeviceConditionScene implements IPlay {

    private List<Question> questions;
    private String startAtPart = "";
    private Class<? extends ConditionFragmentBase> fragment;

    public DeviceConditionScene(Class<? extends ConditionFragmentBase> fragment, List<Question> questions){

        this.fragment = fragment;
        this.questions = questions;

    }

    @Override
    public Play getPlay(Context context) {

        ConditionPlayBuilder playBuilder = new ConditionPlayBuilder(context);

        // The loaded list is stored in the field, so later calls reuse it instead of loading
        // again.
        if(this.questions == null) {

            this.questions = new ConditionQuestionUtils(context).getQuestionsForDisplay();
        }

        // With no questions there is nothing to show, so null is returned instead of an empty
        // play.
        if(!this.questions.isEmpty()) {

            for (Question q : this.questions) {

                playBuilder.add(DeviceConditionView.Builder(context, fragment)
                        .setQuestion(q)
                        .build());

            }

            return playBuilder.startAt(startAtPart)
                    .build(QuestionsCompleteEvent.class);
        }

        return null;
    }

    /**
     * Returns this so it can be chained after the constructor; without a call the start part stays
     * the empty string.
     */
    public DeviceConditionScene setStartAtPart(String partName) {

        this.startAtPart = partName;

        return this;
    }


    public static class QuestionsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean passed) {

            if(passed) {

                TradeQuestionEvents answerUpdated = TradeQuestionEvents.getInstance(context);
                answerUpdated.raiseAnswerUpdated();
                player.nav().goNext();
            }
            else {

                player.nav().cancel();
            }

        }
    }

}
