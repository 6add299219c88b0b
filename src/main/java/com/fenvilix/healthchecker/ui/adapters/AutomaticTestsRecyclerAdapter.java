/*
 * Lists automatic tests by title, with an icon showing each test's progress or outcome. Items are
 * read on each bind from a list the caller supplies. An item marked in progress shows an animated
 * frame drawable; otherwise its state string picks a pass, fail or information icon.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.List;

public class AutomaticTestsRecyclerAdapter extends RecyclerView.Adapter<AutomaticTestsRecyclerAdapter.AutoTestsHolder> {

    public class AutoTestsHolder extends RecyclerView.ViewHolder  {
        public AppCompatImageView icon;
        public TextView title;

        public AutoTestsHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.test_result_icon);
            title = view.findViewById(R.id.test_result_title);
        }
    }

    /**
     * Held by reference, so changes the caller makes appear only after the adapter is notified of
     * them.
     */
    private List<EvaluationItem> itemList;
    private Context context;

    public AutomaticTestsRecyclerAdapter(List<EvaluationItem> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public AutoTestsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.auto_test_row, parent, false);

        return new AutoTestsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AutoTestsHolder holder, final int position) {
        EvaluationItem test = itemList.get(position);

        holder.title.setText(test.title);

        // The in-progress flag wins over state, so a test whose state is already set still shows
        // the spinner while the flag is true.
        if (test.showAsInProgress) {
            holder.icon.setImageResource(R.drawable.rotating_arrows);

            // The cast relies on rotating_arrows being a frame animation. The animation must be
            // started explicitly, or only its first frame shows.
            AnimationDrawable frameAnimation = (AnimationDrawable) holder.icon.getDrawable();
            frameAnimation.start();
        } else {
            switch (test.state) {
                case "PASSED":
                    holder.icon.setImageResource(R.drawable.ic_tick_green);
                    break;

                case "FAILED":
                    holder.icon.setImageResource(R.drawable.ic_x_red);
                    break;

                // Any state other than PASSED or FAILED, including an unrecognised string, falls
                // through to the information icon.
                case "INDETERMINATE":
                default:
                    holder.icon.setImageResource(R.drawable.ic_info_blue);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
