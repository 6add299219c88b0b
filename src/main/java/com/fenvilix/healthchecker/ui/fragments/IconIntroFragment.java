/*
 * Inflates an intro page whose layout can be overridden by the "LAYOUT" argument, then fills in
 * its icon, title and caption from the fragment arguments, keeping the layout's own content when
 * an argument is absent or empty. The intro button hands off to launchTestPlay from
 * IntroBaseFragment, which launches the "LAUNCH_PLAY" play when it has parts and otherwise just
 * advances the player.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;

public class IconIntroFragment extends IntroBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to fragment_icon_intro when no "LAYOUT" argument was supplied.
        View rootView = inflater.inflate(getArguments().getInt("LAYOUT", R.layout.fragment_icon_intro), container, false);

        ImageView iconImage = (ImageView) rootView.findViewById(R.id.introImageView);
        TextView titleText = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView captionText = (TextView) rootView.findViewById(R.id.captionText);

        AppCompatButton introButton = (AppCompatButton) rootView.findViewById(R.id.introButton);
        if (introButton != null) {
            introButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchTestPlay();
                }
            });
        }

        if (iconImage != null) {
            // An "ICON_ID" of -1 means no icon override, so the layout's own image stays.
            if (getArguments().getInt("ICON_ID") != -1) {
                iconImage.setImageResource(getArguments().getInt("ICON_ID"));
            }
        }

        if (titleText != null) {
            // Title and caption are replaced only when the key exists and the text is non-empty,
            // so an empty string leaves the layout's text in place.
            if (getArguments().containsKey("TITLE_TEXT")) {
                String title = getArguments().getString("TITLE_TEXT");
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        }

        if (captionText != null) {
            if (getArguments().containsKey("CAPTION")) {
                String caption = getArguments().getString("CAPTION");
                if (!TextUtils.isEmpty(caption)) {
                    captionText.setText(caption);
                }
            }
        }
        return rootView;
    }

    @Override
    public void selected() {
        super.selected();
    }
}
