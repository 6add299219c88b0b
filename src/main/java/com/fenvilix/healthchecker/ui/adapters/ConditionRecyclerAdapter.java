/*
 * Shows evaluation results as rows with a state icon, a title and an optional chevron, and
 * forwards a tap on any row to the listener's chevron callback with that row's position.
 * onNewResults owns the update path: it diffs the old contents against the new ones and changes
 * the list in place, so only changed rows are animated and rebound. Condition rows show their
 * summary when one is present and their title otherwise.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.evaluation.tests.TestResultsDiffCallback;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;

public class ConditionRecyclerAdapter extends RecyclerView.Adapter<ConditionRecyclerAdapter.ConditionViewHolder> {

    public class ConditionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView icon;
        private AppCompatImageView editIcon;
        public TextView title;

        public ConditionViewHolder(View view) {
            super(view);
            // The whole row is the click target, not only the edit icon, and every tap goes to
            // onChevronClicked rather than onItemClicked.
            view.setOnClickListener(this);

            icon = view.findViewById(R.id.test_result_icon);
            editIcon = view.findViewById(R.id.edit_icon);
            title = view.findViewById(R.id.test_result_title);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onChevronClicked(getAdapterPosition());
            }
        }
    }

    /**
     * The same list instance the constructor received; onNewResults replaces its contents in
     * place, so the caller's reference sees the updates too.
     */
    private ArrayList<EvaluationItem> itemList;
    private ItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ConditionRecyclerAdapter(Context context, ArrayList<EvaluationItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    public void onNewResults(ArrayList<EvaluationItem> newList) {
        // The diff must be computed before the list is cleared, because the callback is given
        // itemList as the old list. With detectMoves set to false, reordered rows appear as
        // removals and insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TestResultsDiffCallback(itemList, newList), false);
        itemList.clear();
        itemList.addAll(newList);
        // Dispatching after the list holds the new items lets the RecyclerView rebind changed rows
        // against the new data.
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.condition_view, parent, false);

        return new ConditionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, final int position) {
        EvaluationItem condition = itemList.get(position);

        // A condition with a null or empty summary falls back to its title; non-condition items
        // always use the title.
        if (condition.isCondition) {
            if (!TextUtils.isEmpty(condition.summary)) {
                holder.title.setText(condition.summary);
            } else {
                holder.title.setText(condition.title);
            }
        } else {
            holder.title.setText(condition.title);
        }

        holder.title.setTextColor(context.getResources().getColor(R.color.default_theme_text_color_dark));
        holder.editIcon.setImageResource(R.drawable.grey_arrow_right);

        switch (condition.state) {
            case "PASSED":
                holder.icon.setImageResource(R.drawable.ic_tick_green);
                break;

            case "FAILED":
                holder.icon.setImageResource(R.drawable.ic_x_red);
                break;

            case "INDETERMINATE":
            case "STATE_PERMISSION_NEEDED":
            case "STATE_NOT_RUN":
                holder.icon.setImageResource(R.drawable.ic_info_blue);
                break;
        }

        // GONE takes the icon out of the layout, unlike INVISIBLE, which keeps its space.
        if (condition.hasChevron) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
