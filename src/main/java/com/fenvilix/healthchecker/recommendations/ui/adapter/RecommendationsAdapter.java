/*
 * Binds recommendations to RecyclerView rows. Each row shows a header and a status icon picked by
 * the result, and a tap on a row is passed to a callback. The list and the callback live in static
 * fields so that the static view holder's click listener can reach them, which means each new
 * adapter replaces them for every holder. The Context used while binding is captured in
 * onCreateViewHolder, so binding relies on a holder having been created first.
 */
package com.fenvilix.healthchecker.recommendations.ui.adapter;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.ui.fragments.RecommendationClickCallback;

import java.util.ArrayList;

/**
 * RecyclerView adapter is used to display different kind of device recommendations
 */

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.RecommendationViewHolder> {
    /**
     * Static so the nested holder can read it; it is shared by all instances, and the last
     * constructor call wins.
     */
    private static ArrayList<RecommendationInterface> recommendations;
    /**
     * Null until the first onCreateViewHolder call sets it.
     */
    private Context context;
    private static RecommendationClickCallback clickCallback;

    /**
     * Constructor
     *
     * @param recommendations list
     */
    public RecommendationsAdapter(ArrayList<RecommendationInterface> recommendations, RecommendationClickCallback clickCallback) {
        // These assignments go to the static fields. The caller's list object itself is stored,
        // and no copy is made here.
        this.recommendations = recommendations;
        this.clickCallback = clickCallback;
    }

    /**
     * Creates new {@link RecommendationViewHolder}
     */
    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommendations_row_item, parent, false);

        // Kept for getHeader and the drawable lookups in onBindViewHolder.
        this.context = parent.getContext();

        return new RecommendationViewHolder(v);

    }

    /**
     * Returns the count of the recommendations in the list
     */
    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    /**
     * Sets values for the views in {@link RecommendationViewHolder}
     */
    @Override
    public void onBindViewHolder(RecommendationViewHolder holder, int position) {
        holder.getHeaderText().setText(recommendations.get(position).getHeader(context));
        // PASSED, FAILED and INFORMATION each map to their own vector icon, loaded through
        // VectorDrawableCompat.
        switch (recommendations.get(position).getResult()) {
            case PASSED:
                holder.getStatusImage().setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_tick_green, null));
                break;
            case FAILED:
                holder.getStatusImage().setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_x_red, null));
                break;
            case INFORMATION:
                holder.getStatusImage().setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_info_blue, null));
                break;
        }
    }


    /**
     * View holder for a single recommendation row
     */
    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;
        private final ImageView statusImage;

        public RecommendationViewHolder(View recommendationLayoutView) {
            super(recommendationLayoutView);

            recommendationLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives this holder's position at click time, which is used
                    // to index the shared static list.
                    RecommendationInterface recommendationInterface = recommendations.get(getAdapterPosition());
                    clickCallback.onRecommendationClick(recommendationInterface);
                }
            });

            // The views are looked up once per holder, and the getters below reuse them on each
            // bind.
            headerText = (TextView) recommendationLayoutView.findViewById(R.id.recommendations_text_view);
            statusImage = (ImageView) recommendationLayoutView.findViewById(R.id.recommendation_status_image);
        }

        public TextView getHeaderText() {
            return headerText;
        }

        public ImageView getStatusImage() {
            return statusImage;
        }
    }
}
