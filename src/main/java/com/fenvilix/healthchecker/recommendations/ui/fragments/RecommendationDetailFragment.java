/*
 * Shows a recommendation whose points are paged one per page in a ViewPager. Left and right
 * buttons, a "#n" label and a position text let the user move between points. PointsPagerAdapter
 * builds a PointFragment for each point and passes the text through arguments. A page-change
 * listener keeps the labels and button states in step with the pager, and it forces one update for
 * the first page once the first scroll settles. The navigation controls are visible only when
 * there is more than one point.
 */
package com.fenvilix.healthchecker.recommendations.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

public class RecommendationDetailFragment extends PlayerBaseFragment {

    /**
     * These are kept as fields so that updateTipNavigation and the page listener can reach the
     * views after onCreateView.
     */
    TextView headerText;
    TextView summaryText;
    AppCompatImageView summaryImage;
    RecommendationInterface recommendation;

    AppCompatImageButton leftTipButton;
    AppCompatImageButton rightTipButton;
    TextView tipNavText;
    TextView tipNumberText;

    ViewPager pointsPager;

    private PointsPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_device_recommendation_detail_no_extra_info, container, false);

        headerText = (TextView) fragment.findViewById(R.id.recommendation_header);
        summaryText = (TextView) fragment.findViewById(R.id.recommendation_summary);
        summaryImage = (AppCompatImageView) fragment.findViewById(R.id.recommendationSummaryImageView);

        tipNumberText = (TextView) fragment.findViewById(R.id.proTipNumberTextView);

        pointsPager = (ViewPager) fragment.findViewById(R.id.pointsViewPager);
        leftTipButton = (AppCompatImageButton) fragment.findViewById(R.id.leftTipButton);
        rightTipButton = (AppCompatImageButton) fragment.findViewById(R.id.rightTipButton);
        tipNavText = (TextView) fragment.findViewById(R.id.tipNavText);

        this.recommendation = (RecommendationInterface) getArguments().get("RECOMMENDATION_PARAM");
        headerText.setText(recommendation.getHeader(context));

        // With two or more points, the controls are shown. With zero or one, the number label is
        // GONE and takes no space, while the others are INVISIBLE and keep their layout space.
        if (recommendation.getPoints(context) != null && recommendation.getPoints(context).size() > 1) {
            leftTipButton.setVisibility(View.VISIBLE);
            rightTipButton.setVisibility(View.VISIBLE);
            tipNavText.setVisibility(View.VISIBLE);
            tipNumberText.setVisibility(View.VISIBLE);
            // Positions here are 1-based. With 3 points, this shows "#1", disables the left button
            // and enables the right one.
            updateTipNavigation(1); // goes to initial state (first point and tip)
        } else {
            leftTipButton.setVisibility(View.INVISIBLE);
            rightTipButton.setVisibility(View.INVISIBLE);
            tipNavText.setVisibility(View.INVISIBLE);
            tipNumberText.setVisibility(View.GONE);
        }

        // The child fragment manager makes the point pages belong to this fragment.
        pagerAdapter = new PointsPagerAdapter(getChildFragmentManager(), recommendation);
        pointsPager.setAdapter(pagerAdapter);
        pointsPager.addOnPageChangeListener(pageChangeListener);

        leftTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTipNavigation disables each button at its end of the list, so these steps
                // stay within the pages.
                pointsPager.setCurrentItem(pointsPager.getCurrentItem() - 1);
            }
        });

        rightTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsPager.setCurrentItem(pointsPager.getCurrentItem() + 1);
            }
        });


        return fragment;
    }

    private void updateTipNavigation(int position) {
        // Takes a 1-based position. For 4 points at position 4, this shows "#4", formats the nav
        // text with 4 and 4, enables the left button and disables the right one.
        tipNumberText.setText("#" + Integer.toString(position));
        tipNavText.setText(String.format(context.getString(R.string.recommendations__protip_navigate), position, recommendation.getPoints(context).size()));
        leftTipButton.setEnabled(position != 1);
        rightTipButton.setEnabled(position != recommendation.getPoints(context).size());
    }

    /**
     * The field initializer runs before onCreateView, so the listener already exists when it is
     * registered with the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // selects the first page once on the first settled scroll callback
        Boolean pendingInitialScroll = true;

        @Override
        public void onPageSelected(int position) {

            // ViewPager reports positions from 0, so one is added before updating the labels.
            updateTipNavigation(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // On the first callback with zero offset, this runs the page-0 update once and then
            // turns itself off.
            if (pendingInitialScroll) {
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    onPageSelected(0);
                    pendingInitialScroll = false;
                }
            }
        }
    };

    /**
     * Supplies one page per point. It is an inner class so it can use the outer fragment's
     * context.
     */
    public class PointsPagerAdapter extends FragmentPagerAdapter {

        RecommendationInterface recommendation;

        public PointsPagerAdapter(FragmentManager fragmentManager, RecommendationInterface recommendation) {
            super(fragmentManager);
            this.recommendation = recommendation;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when it has no fragment yet for that
            // position, and passes only the point text to the new page.
            return PointFragment.newInstance(recommendation.getPoints(context).get(i).getPointText(context));
        }

        @Override
        public int getCount() {
            return recommendation.getPoints(context).size();
        }
    }

    /*
     * Points fragments go here.
     * Note: static class so can not use 'context' and do not pass data to this class with Setters, use fragment arguments.
     */
    public static class PointFragment extends Fragment {

        /**
         * The text travels in the arguments Bundle, so the framework can recreate the page without
         * setters.
         */
        public static PointFragment newInstance(String pointText) {
            PointFragment fragment = new PointFragment();
            Bundle args = new Bundle();
            args.putString("point_text", pointText);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragment = inflater.inflate(R.layout.fragment_device_recommendations_point, container, false);
            ((TextView) fragment.findViewById(R.id.point_textview)).setText(getArguments().getString("point_text"));
            return fragment;
        }
    }
}
