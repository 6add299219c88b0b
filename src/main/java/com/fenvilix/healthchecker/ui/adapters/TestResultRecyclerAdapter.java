/*
 * Shows a mixed list of evaluation rows drawn from one untyped list: test items with a state icon,
 * result text and a redo or run link, collapsible subheadings with an animated chevron, and epic
 * rows that show only text. getItemViewType picks a view type from each element's class and, for
 * an EvaluationItem, its type field. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the element back to the same class. Taps on the redo link and on
 * subheadings are reported to the shared ItemClickListener with the row's adapter position.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.session.types.OverrideChoice;

import java.util.ArrayList;

public class TestResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements may be EvaluationItem, EvaluationSubheading or OverrideChoice; because of the
     * wildcard type, every read is cast according to the code from getItemViewType.
     */
    private ArrayList<?> itemList;
    private Context context;

    /**
     * View type codes returned by getItemViewType; holder.getItemViewType gives the same code back
     * in onBindViewHolder, where it selects the cast.
     */
    private final int ITEM = 0, SUBHEADING = 1, OVERRIDE = 2, EPIC = 4;

    private ItemClickListener itemClickListener;

    public TestResultRecyclerAdapter(Context context, ArrayList<?> list) {
        this.context = context;
        this.itemList = list;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class EvaluationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View frame;
        public TextView title;
        public TextView text;
        public ImageView icon;
        public TextView redoText;

        private ItemClickListener itemClickListener;

        public EvaluationItemViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);

            this.itemClickListener = itemClickListener;

            frame = view.findViewById(R.id.test_result_frame);
            title = view.findViewById(R.id.test_result_title);
            text = view.findViewById(R.id.test_result_result);
            icon = view.findViewById(R.id.test_result_icon);
            redoText = view.findViewById(R.id.test_result_redo_text);

            // Only the redo text is wired to this handler; the rest of the row is not a click
            // target.
            redoText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on the redo or run link is reported as onChevronClicked with the row's current
            // adapter position.
            if (view.getId() == R.id.test_result_redo_text) {
                itemClickListener.onChevronClicked(getAdapterPosition());
            } else {
                itemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    public class EvaluationSubheadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text;
        public ImageView chevron;
        public Animatable chevronAnimation;

        public AnimatedVectorDrawableCompat forwardVector;
        public AnimatedVectorDrawableCompat reverseVector;
        public Animatable reverseAnimation;

        /**
         * Expansion state lives in the holder, not in the data, and starts false. It flips on
         * every tap and picks which chevron animation plays next.
         */
        public boolean expanded;

        private ItemClickListener itemClickListener;

        public EvaluationSubheadingViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            text = view.findViewById(R.id.evaluation_subheading_text);
            chevron = view.findViewById(R.id.evaluation_subheading_chevron);
            chevronAnimation = (Animatable) chevron.getDrawable();

            // Both animated vectors are created once per holder and reused on every tap.
            forwardVector = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.ic_chevron_right_white_animated);
            reverseVector = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.ic_chevron_right_white_animated_reverse);
        }

        @Override
        public void onClick(View view) {
            // Going from collapsed to expanded plays the forward animation, and going back plays
            // the reverse. The drawable is swapped first so that the Animatable cast refers to the
            // one just set.
            if (!expanded) {
                chevron.setImageDrawable(forwardVector);
                chevronAnimation = (Animatable) chevron.getDrawable();
                chevronAnimation.start();
                expanded = true;
            } else {
                chevron.setImageDrawable(reverseVector);
                reverseAnimation = (Animatable) chevron.getDrawable();
                reverseAnimation.start();
                expanded = false;
            }
            // Reported after the chevron starts animating; the listener receives the subheading's
            // position.
            itemClickListener.onItemClicked(getAdapterPosition());
        }
    }

    public class EvaluationEpicViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public EvaluationEpicViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.evaluation_epic_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each case must inflate the holder class that onBindViewHolder casts to for the same
        // code.
        switch (viewType) {
            case ITEM:
                View testResultView = inflater.inflate(R.layout.test_result_item, parent, false);
                viewHolder = new EvaluationItemViewHolder(testResultView, itemClickListener);
                break;
            case SUBHEADING:
                View subheadingView = inflater.inflate(R.layout.evaluation_subheading, parent, false);
                viewHolder = new EvaluationSubheadingViewHolder(subheadingView);
                break;
            case EPIC:
                View epicView = inflater.inflate(R.layout.evaluation_epic, parent, false);
                viewHolder = new EvaluationEpicViewHolder(epicView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case ITEM:
                EvaluationItemViewHolder testHolder = ((EvaluationItemViewHolder) holder);
                // This cast matches getItemViewType, which returns ITEM only for an EvaluationItem
                // whose type is not EPIC.
                EvaluationItem test = ((EvaluationItem) itemList.get(position));

                testHolder.title.setText(test.title);

                if (test.text != null) {
                    testHolder.text.setVisibility(View.VISIBLE);
                    testHolder.text.setText(test.text);
                } else {
                    testHolder.text.setVisibility(View.GONE);
                }

                // The link is shown only when the item has a chevron and has not passed, and is
                // hidden otherwise. For example, a chevron with FAILED shows "Redo Test", a
                // chevron with INDETERMINATE shows "Run Test", and PASSED hides the link.
                if (test.hasChevron) {
                    if (test.state.equals("PASSED")) { // If the item has a chevron but successful, invisible but part of the layout.
                        testHolder.redoText.setVisibility(View.INVISIBLE);
                    } else {
                        testHolder.redoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    testHolder.redoText.setVisibility(View.INVISIBLE);
                }

                // The label is set even while the link is hidden, so it is correct if a later bind
                // shows it. Every state other than PASSED and FAILED gets the information icon and
                // "Run Test".
                switch (test.state) {
                    case "PASSED":
                        testHolder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_tick_green, null));
                        testHolder.redoText.setText("Redo Test");
                        break;

                    case "FAILED":
                        testHolder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_x_red, null));
                        testHolder.redoText.setText("Redo Test");
                        break;

                    default:
                        testHolder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_info_blue, null));
                        testHolder.redoText.setText("Run Test");
                }



                // The holder's listener is refreshed on each bind, since a holder created before
                // setItemClickListener captured an older value.
                testHolder.itemClickListener = itemClickListener;
                break;
            case SUBHEADING:
                EvaluationSubheadingViewHolder subheadingHolder = ((EvaluationSubheadingViewHolder) holder);
                EvaluationSubheading subheading = ((EvaluationSubheading) itemList.get(position));

                subheadingHolder.text.setText(subheading.title);

                subheadingHolder.itemClickListener = itemClickListener;
                break;
            case EPIC:
                EvaluationEpicViewHolder epicHolder = ((EvaluationEpicViewHolder) holder);
                // Epic rows are EvaluationItems that show the item's text rather than its title.
                EvaluationItem epic = ((EvaluationItem) itemList.get(position));

                epicHolder.text.setText(epic.text);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An EvaluationItem with type "EPIC" yields EPIC (4), and any other type yields ITEM (0).
        // The type field is compared with equals, so it must not be null.
        if (itemList.get(position) instanceof EvaluationItem) {
            if (((EvaluationItem) itemList.get(position)).type.equals("EPIC"))
                return EPIC;
            else
                return ITEM;

        } else if (itemList.get(position) instanceof EvaluationSubheading) {
            return SUBHEADING;
        } else if (itemList.get(position) instanceof OverrideChoice) {
            return OVERRIDE;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
