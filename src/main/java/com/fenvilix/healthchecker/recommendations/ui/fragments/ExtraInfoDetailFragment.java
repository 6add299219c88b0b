/*
 * Shows a recommendation's header, its extra info as the summary, its first point as a single tip,
 * and a status icon. The recommendation comes from the fragment arguments and must implement
 * RecommendationInterface for the cast to succeed.
 */
package com.fenvilix.healthchecker.recommendations.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

public class ExtraInfoDetailFragment extends PlayerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_device_recommendation_detail_with_extra_info, container, false);

        TextView headerText = (TextView) fragment.findViewById(R.id.recommendation_header);
        TextView summaryText = (TextView) fragment.findViewById(R.id.recommendation_summary);
        AppCompatImageView summaryImage = (AppCompatImageView) fragment.findViewById(R.id.recommendationSummaryImageView);

        TextView singleTipText = (TextView) fragment.findViewById(R.id.textViewSingleTip);

        // The caller must supply the recommendation under the key "RECOMMENDATION_PARAM". A
        // missing argument makes the later calls fail.
        RecommendationInterface recommendation = (RecommendationInterface) getArguments().get("RECOMMENDATION_PARAM");
        headerText.setText(recommendation.getHeader(context));
        summaryText.setText(recommendation.getExtraInfo(context));
        // Only the first point is shown, and any others are ignored. An empty list clears the tip
        // text instead.
        if (!recommendation.getPoints(context).isEmpty()) {
            singleTipText.setText(recommendation.getPoints(context).get(0).getPointText(context));
        } else {
            singleTipText.setText("");
        }
        switch (recommendation.getResult()) {
            case PASSED:
                summaryImage.setImageResource(R.drawable.ic_tick_green);
                break;
            case FAILED:
                summaryImage.setImageResource(R.drawable.ic_x_red);
                break;
            // Any result other than PASSED or FAILED, INFORMATION included, falls through to the
            // info icon.
            default:
                summaryImage.setImageResource(R.drawable.ic_info_blue);
                break;
        }

        return fragment;
    }
}
