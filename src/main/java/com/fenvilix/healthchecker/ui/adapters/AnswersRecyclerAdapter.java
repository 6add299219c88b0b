/*
 * Shows a question's answers as a list of buttons and highlights one as chosen. A click records
 * the row in selectedPosition, reports it through the ItemClickListener and rebinds every row.
 * onBindViewHolder then decides the highlight by matching answer ids against the question's stored
 * selected answer when there is one, and falls back to selectedPosition otherwise.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

public class AnswersRecyclerAdapter extends RecyclerView.Adapter<AnswersRecyclerAdapter.AnswerViewHolder> {

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        public Button buttonView;

        public AnswerViewHolder(View view) {
            super(view);
            buttonView = view.findViewById(R.id.answerButton);
            if (buttonView != null) {
                buttonView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read at click time, because a recycled holder
                                // may now show a different row than when this listener was
                                // attached.
                                selectedPosition = getAdapterPosition();

                                if (itemClickListener != null) {
                                    itemClickListener.onItemClicked(getAdapterPosition());
                                }

                                // Rebinds all rows so that the button highlighted before is reset
                                // to the unselected style; rebinding only the clicked row would
                                // leave two buttons highlighted.
                                notifyDataSetChanged();
                            }
                        }
                );
            }
        }
    }

    /**
     * -1 means no row has been clicked yet, so no bound position matches it.
     */
    private int selectedPosition = -1;
    private List<Answer> answerList;
    private Question question;
    private Context context;

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public AnswersRecyclerAdapter(Context context, Question question) {
        // The adapter reads the question's own answer list, so the row count and labels follow
        // that list.
        this.answerList = question.getAnswers();
        this.question = question;
        this.context = context;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answer_row_view, parent, false);

        return new AnswerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, final int position) {
        final Answer answer = answerList.get(position);
        // A stored selected answer decides the highlight ahead of selectedPosition. With answer
        // ids 7, 8 and 9 and a stored answer id of 8, row 1 stays highlighted after a tap on row 0
        // unless the question's selected answer changes.
        if (question.getSelectedAnswer() != null && answer != null) {
            Answer selectedAnswer = question.getSelectedAnswer();

            // Both ids must be non-null; a null id on either side never counts as a match.
            if (selectedAnswer.getAnswerId() != null && answer.getAnswerId() != null && selectedAnswer.getAnswerId().equals(answer.getAnswerId()))
                setSelected(holder, true);
            else
                setSelected(holder, false);
        } else if(selectedPosition == position)
                setSelected(holder, true);
        else
            setSelected(holder, false);

        holder.buttonView.setText(answer.getLabel());
    }

    /**
     * Every call sets both the background and the text colour, so a recycled holder never keeps
     * the other state's styling.
     */
    private void setSelected(AnswerViewHolder holder, boolean selected) {
        if (selected) {
            holder.buttonView.setBackgroundColor(ContextCompat.getColor(context, R.color.answer_selected_btn_color));
            holder.buttonView.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
        } else {
            holder.buttonView.setBackgroundResource(R.drawable.rectangle_alt);
            holder.buttonView.setTextColor(ContextCompat.getColor(context, R.color.answer_unselected_btn_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }
}
