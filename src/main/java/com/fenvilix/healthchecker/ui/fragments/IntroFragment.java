/*
 * Shows a configurable intro page: title, HTML caption, go and skip buttons, an optional punch-out
 * link and an optional looping tutorial video, all driven by fragment arguments. The video plays
 * only while the page is selected in the player; pausing saves the position under "StopPosition"
 * in the scratch pad, and the next start seeks back to it and removes the key. The go button
 * defers to launchTestPlay from IntroBaseFragment, the skip button advances the player directly,
 * and the punch-out link launches the "PUNCH_OUT_PLAY" play.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;

/**
 * Intro screen with an optional tutorial video, go and skip buttons and an optional
 * punch out link ({@link #setPunchOut(View)}) that launches another play.
 */
public class IntroFragment extends IntroBaseFragment implements View.OnClickListener {

    /**
     * These are fields because selected, onResume, onPause and the start and pause helpers all
     * work on them after the view is built.
     */
    private VideoView introVideoView;
    private FrameLayout screenTestScrim;
    private ImageView previewImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getArguments().getInt("LAYOUT", R.layout.fragment_intro), container, false);

        if (! TextUtils.isEmpty(getArguments().getString("TITLE_TEXT"))) {
            String title = getArguments().getString("TITLE_TEXT");
            TextView titleText = (TextView) rootView.findViewById(R.id.intro_title);
            if (titleText != null) {
                titleText.setText(title);
            }
        }

        TextView captionText = (TextView) rootView.findViewById(R.id.intro_subtitle);
        if (captionText != null) {
            String caption = getArguments().getString("CAPTION");
            if (!TextUtils.isEmpty(caption)) {
                // The caption goes through HtmlUtils, so it may carry markup, unlike the plain
                // title.
                captionText.setText(HtmlUtils.fromHtml(context, caption));
            }
        }

        Button launchButton = (Button) rootView.findViewById(R.id.intro_go_button);
        if (launchButton != null) {
            if (getArguments().containsKey("GO_BUTTON_CAPTION")) {
                launchButton.setText(getArguments().getString("GO_BUTTON_CAPTION"));
            }
            launchButton.setOnClickListener(this);
        }

        Button skipButton = (Button) rootView.findViewById(R.id.intro_skip_button);
        if (skipButton != null) {
            // "HIDE_SKIP" removes the skip button entirely; otherwise it shares the onClick
            // handler.
            if (getArguments().getBoolean("HIDE_SKIP", false)) {
                skipButton.setVisibility(View.GONE);
            } else {
                skipButton.setOnClickListener(this);
            }
        }

        introVideoView = (VideoView) rootView.findViewById(R.id.intro_tutorial);
        previewImageView = (ImageView) rootView.findViewById(R.id.intro_tutorial_preview);
        if (introVideoView != null) {
            // A "VIDEO_ID" of -1 means the page has no tutorial, so no source, preview or loop is
            // set up.
            if (getArguments().getInt("VIDEO_ID") != -1) {
                Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + getArguments().getInt("VIDEO_ID"));
                introVideoView.setVideoURI(uri);
                //Use media metadata retriever to get preview image frame
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(getActivity().getApplicationContext(), uri);
                // The time is in microseconds, so this asks for the sync frame at or before 4 ms,
                // in practice the opening frame, to show as a still preview until playback starts.
                Bitmap firstFrame = media.getFrameAtTime(4000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                if (firstFrame != null) {
                    // setBackground exists only from API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        previewImageView.setBackground(new BitmapDrawable(context.getResources(), firstFrame));
                    } else {
                        previewImageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), firstFrame));
                    }
                }
                introVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes the tutorial loop, as long as the page is
                        // still selected.
                        startVideo();
                    }
                });
            }
        }

        screenTestScrim = (FrameLayout)rootView.findViewById(R.id.intro_tutorial_scrim);

        ImageView introVideoPlayButton = (ImageView)rootView.findViewById(R.id.intro_tutorial_play);
        if (introVideoPlayButton != null) {
            introVideoPlayButton.setOnClickListener(this);
        }

        setPunchOut(rootView);

        return rootView;
    }

    /**
     * Called from the player when the {@link #isSelected()}==true<br><br>
     */
    @Override
    public void selected () {
        super.selected();

        if (introVideoView != null) {
            if (getArguments().getInt("VIDEO_ID") != -1) {
                // The analytics event is sent only for the mirror test tutorial, each time the
                // page is selected.
                if (getArguments().getInt("VIDEO_ID") == R.raw.mirror_test_tut) {
                    AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_TEST_INTRO_DISPLAYED);
                }
            }
        }

        // Playback first starts here, since startVideo does nothing while the page is not
        // selected.
        startVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected page resumes playback, and only if it is not already playing.
        if (isSelected()) {
            if (introVideoView != null && !introVideoView.isPlaying()) {
                startVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseVideo stores the position, so the startVideo call in onResume continues from there
        // instead of from the start.
        if (isSelected()) {
            if (introVideoView != null && introVideoView.isPlaying()) {
                pauseVideo();
            }
        }
    }

    private void setPunchOut(View rootView) {
        String caption = getArguments().getString("PUNCH_OUT_CAPTION");

        TextView puchOut = (TextView)rootView.findViewById(R.id.punch_out);

        // With no caption the link is hidden even if the layout shows it.
        if (TextUtils.isEmpty(caption)) {
            if (puchOut != null) {
                puchOut.setVisibility(View.GONE);
            }
            return;
        }

        if (puchOut == null) return;

        SpannableString spanString = new SpannableString(caption);
        // The underline spans the whole caption, from index 0 to its length, so it reads as a
        // link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        puchOut.setText(spanString);

        puchOut.setVisibility(View.VISIBLE);
        puchOut.setOnClickListener(this);
    }

    /**
     * This method is called when a button is clicked.<br><br>
     * The click listener has been attached to the buttons on the layout
     * so clicking a button will result in this method being called.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.intro_tutorial_play) {
            startVideo();
        } else if (view.getId() == R.id.intro_go_button) {
            launchTestPlay();
        } else if (view.getId() == R.id.punch_out) {
            // The play stored under "PUNCH_OUT_PLAY" is copied into a new builder and launched
            // through the player's navigation.
            PlayBuilder builder = new PlayBuilder();
            builder
                    .play((Play) getArguments().getSerializable("PUNCH_OUT_PLAY"));
            getPlayer().nav().launch(builder.build());
        } else if (view.getId() == R.id.intro_skip_button) {
            // Skip advances without launching anything, whatever "LAUNCH_PLAY" holds.
            getPlayer().nav().goNext();
        }
    }

    private void startVideo() {
        if (!isSelected()) return;
        if (introVideoView == null) return;

        // A saved position is used once: a pause at 12500 ms stores 12500, the next start seeks
        // there and the key is removed, so a later loop restart begins at zero; a stored 0 skips
        // the seek.
        if (getScratchPad() != null && getScratchPad().containsKey("StopPosition")) {
            int pos = (Integer) getScratchPad().get("StopPosition");
            if (pos > 0) {
                introVideoView.seekTo(pos);
            }
            getScratchPad().removeKey("StopPosition");
        }
        // Hiding the scrim and preview image uncovers the video before playback begins.
        if (screenTestScrim != null) {
            screenTestScrim.setVisibility(View.GONE);
        }
        if (previewImageView != null) {
            previewImageView.setVisibility(View.GONE);
        }
        introVideoView.start();
    }

    private void pauseVideo() {
        if (!isSelected()) return;
        if (introVideoView == null) return;

        // The scrim is shown again over the paused frame; the preview image stays hidden.
        if (screenTestScrim != null) {
            screenTestScrim.setVisibility(View.VISIBLE);
        }
        // getCurrentPosition is in milliseconds, matching what seekTo expects in startVideo.
        getScratchPad().put("StopPosition", introVideoView.getCurrentPosition());
        introVideoView.pause();
    }
}
