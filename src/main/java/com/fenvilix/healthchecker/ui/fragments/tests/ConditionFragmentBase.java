/*
 * Shows one multiple-choice Question, taken from the fragment arguments under "question", and
 * advances the player once an answer is tapped. Subclasses decide where the answer is stored
 * through saveToQuestionnaire and saveSelectedAnswer, and both are called on the first tap before
 * navigation. The page is built in onResume, which selected() also calls, and only while the page
 * is selected. As a result, the answer list, texts, help dialog and continue button are rebuilt
 * each time the page comes back into view.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.ui.adapters.AnswersRecyclerAdapter;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

public abstract class ConditionFragmentBase extends PlayerBaseFragment {
    /**
     * Set to the question id on each onResume that finds a question; stays empty until then.
     */
    protected String id_2 = "";

    View view;
    Button continueButton;
    TextView helpTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_condition_view, container, false);
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // Reuses onResume to build the page at selection time, since onResume skips all work when
        // the page is not selected.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isSelected()) {
            return;
        }

        final Question question = (Question) getArguments().get("question");

        // A missing argument leaves the page unbuilt: no list, texts or button setup.
        if (question == null) {
            return;
        }

        id_2 = question.getQuestionId();

        final List<Answer> answers = question.getAnswers();

		// Sent on every onResume that reaches this point, so returning to the page counts as
		// another ASKED event.
		AnalyticsTracker.sendCustomEvent(context, "QUESTION", question.getCategory() + " ASKED", "");

        RecyclerView answersRecyclerView = view.findViewById(R.id.answerRecyclerView);
        final AnswersRecyclerAdapter adapter = new AnswersRecyclerAdapter(context, question);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Clearing the listener first makes only the first tap count, so rapid taps cannot
                // save twice or queue several goNext calls.
                adapter.setItemClickListener(null);
                Answer answer = answers.get(position);
                saveToQuestionnaire(answer);
                saveSelectedAnswer(question, answer);
                // Recording the answer on the Question is what hideOrShowContinue checks to show
                // the continue button when the page is built from this Question again.
                question.setSelectedAnswer(answer);
				AnalyticsTracker.sendCustomEvent(context, "QUESTION", question.getCategory() + " ANSWERED", "");

				moveForward();
            }

            @Override
            public void onChevronClicked(int position) {
            }
        });
        answersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        answersRecyclerView.setAdapter(adapter);

        TextView titleTxtView = view.findViewById(R.id.questionTitleTxt);
        TextView subTxtView = view.findViewById(R.id.questionSubTxt);
        helpTextView = view.findViewById(R.id.help);

		if (!TextUtils.isEmpty(question.getNotes())) {
			setUpHelpDialog(question.getNotes());
		} else {
			helpTextView.setVisibility(View.INVISIBLE);
		}

		if (titleTxtView != null && !TextUtils.isEmpty(question.getCategory())) {
			titleTxtView.setText(question.getCategory());
		}

        if (subTxtView != null && !TextUtils.isEmpty(question.getLabel())) {
            subTxtView.setText(question.getLabel());
        }

        continueButton = view.findViewById(R.id.continue_button);

        if (continueButton != null) {
            hideOrShowContinue(continueButton, question);
        }
    }

	private void setUpHelpDialog(String dialogText) {
		// Only the text before the first "|" is shown: "Hold the phone upright | extra" becomes
		// "Hold the phone upright", and a note that starts with "|" trims to empty.
		int ind = dialogText.indexOf("|");
		if(ind > -1) {
			dialogText = dialogText.substring(0, ind).trim();
		} else {
			dialogText = dialogText.trim();
		}
		// Text of zero or one character hides the help link, and no dialog is built for it.
		if(dialogText.length() <= 1) {
			helpTextView.setVisibility(View.INVISIBLE);
		} else {
			helpTextView.setVisibility(View.VISIBLE);
		}

		if(helpTextView != null && helpTextView.getVisibility() == View.VISIBLE) {
			// One dialog is built per page build and only shown on tap; its OK button just
			// dismisses it.
			final AlertDialog dialog = new AlertDialog
					.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
					.create();
			dialog.setTitle(context.getString(R.string.common__help_label));
			dialog.setMessage(dialogText);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			});
			helpTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show();
				}
			});
		}
	}

    protected abstract void saveToQuestionnaire(Answer answer);

    protected abstract void saveSelectedAnswer(Question question, Answer answer);

    private void hideOrShowContinue(Button continueButton, Question question) {
        if (question == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout. When an answer is
        // already chosen, continue navigates without saving again.
        if (question.getSelectedAnswer() == null) {
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.INVISIBLE);
        } else {
            continueButton.setEnabled(true);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayer().nav().goNext();
                }
            });
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    private void moveForward() {
        // goNext runs 200 ms after the tap on the main thread, and nothing checks again whether
        // the page is still selected before it runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlayer().nav().goNext();
            }
        }, 200);
    }
}
