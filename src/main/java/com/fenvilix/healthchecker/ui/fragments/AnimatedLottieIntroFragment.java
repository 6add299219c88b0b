package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.healthchecker.R;

/**
 * An intro Fragment that shows a Lottie animation, title and caption given in the args
 * and launches the test when its button is pressed.
 * (Layout: LAYOUT)
 * (Lottie File: LOTTIE_ANIMATION_ID)
 * (Title: TITLE_TEXT)
 * (Caption: CAPTION)
 */
public class AnimatedLottieIntroFragment extends IntroBaseFragment {

    /**
     * Creates a fragment that displays an animation using Lottie.
     */
    public AnimatedLottieIntroFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Checks arguments to get the correct layout,
        View mainLayout = inflater.inflate(getArguments().getInt("LAYOUT", R.layout.fragment_animated_lottie_intro), container, false);

        //Gets views
        LottieAnimationView lottieAnimationView = (LottieAnimationView) mainLayout.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
        lottieAnimationView.useHardwareAcceleration(true);
        TextView titleTextView = (TextView) mainLayout.findViewById(R.id.titleTextView);
        TextView captionText = (TextView) mainLayout.findViewById(R.id.captionText);
        AppCompatButton introButton = (AppCompatButton) mainLayout.findViewById(R.id.introButton);

        //Sets a click listener to launch the test
        if (introButton != null) {
            introButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchTestPlay();
                }
            });
        }

        //Try to set the lottie file
        if (lottieAnimationView != null && getArguments().getInt("LOTTIE_ANIMATION_ID") != -1) {
            lottieAnimationView.setAnimation(getArguments().getInt("LOTTIE_ANIMATION_ID"));
        }

        //Try and set the title text
        if (titleTextView != null && getArguments().containsKey("TITLE_TEXT")) {
            String text = getArguments().getString("TITLE_TEXT");
            // An empty or null title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(text)) {
                titleTextView.setText(text);
            }
        }

        //Try and set the caption text
        if (captionText != null && getArguments().containsKey("CAPTION")) {
            String text = getArguments().getString("CAPTION");
            // An empty or null caption leaves the layout's own text in place.
            if (!TextUtils.isEmpty(text)) {
                captionText.setText(text);
            }
        }

        return mainLayout;
    }

    /**
     * This only defers to the base class.
     */
    @Override
    public void selected() {
        super.selected();
    }
}
