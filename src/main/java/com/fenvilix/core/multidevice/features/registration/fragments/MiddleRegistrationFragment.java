/*
 * Shows one onboarding page: it picks an intro text and an animation from the "TITLE" argument and
 * plays the animation while the fragment is resumed. The page's choice is kept in the fields
 * resourceId and isLottieAnimation, which wireView sets. Those fields decide whether the page uses
 * a Lottie animation or a GIF loaded by Glide. onPause and onResume rely on the same fields: they
 * stop or cancel the animation and then restart or reload it. imageCleared records whether the GIF
 * still needs loading again.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.io.IOException;

import org.markdown4j.Markdown4jProcessor;

public class MiddleRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {

    private View view;
    private LottieAnimationView lottieAnimationView;
    private ImageView animateImageView;
    /**
     * Set in onPause after Glide clears the image, so onResume knows the GIF must be loaded again.
     */
    private boolean imageCleared;
    /**
     * It is only ever set to true, by the title switch. It then chooses Lottie over Glide in every
     * later lifecycle method.
     */
    private boolean isLottieAnimation = false;
    private int resourceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.middle_registration_fragment, container, false);
        animateImageView = (ImageView) view.findViewById(com.fenvilix.healthchecker.R.id.intro_image);
        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.lottieAnimationView);

        // Set before wireView, so this drawable stays in place when the switch does not replace
        // it; with no "TITLE" argument nothing is loaded at all.
        resourceId = R.drawable.gif_placeholder;
        wireView();
        return view;
    }

    private void wireView() {
        TextView textView = view.findViewById(R.id.intro_text);
        String content = "placeholder intro text";

         try {
            // Without a "TITLE" argument the text, padding and animation are all left as the
            // layout defines them.
            if (getArguments() != null && getArguments().getString("TITLE") != null) {
                String screenKey = getArguments().getString("TITLE");
                Markdown4jProcessor processor = new Markdown4jProcessor();
                // This flag matters only in the TradeIn cases, where it swaps the fallback video
                // drawable for a static one.
                boolean showOnboardingButton = context.getResources().getBoolean(R.bool.showOnboardingButton);
                switch (screenKey) {
                    case "Eligibility":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_eligibility));
                        resourceId = R.raw.eligible;
                        isLottieAnimation = true;
                        break;
                    case "Antitheft":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_antitheft));
                        resourceId = R.raw.onboarding_animation_antitheft;
                        isLottieAnimation = true;
                        break;

                    case "DataTransfer":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_datatransfer));
                        resourceId = com.fenvilix.healthchecker.R.raw.onboarding_animation_datatransfer;
                        isLottieAnimation = true;
                        break;

                    case "WifiOffload":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_wifi));
                        resourceId = R.drawable.onboarding_wifi_offload_video;
                        break;

                    case "Recommendations":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_recommendations));
                        resourceId = R.raw.recommendations;
                        isLottieAnimation = true;
                        break;

                    case "Lease":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_lease));
                        resourceId = R.raw.lease;
                        isLottieAnimation = true;
                        break;

                    case "Malware":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title__malware));
                        // Malware and the two TradeIn pages use Lottie only when the layout
                        // contains a LottieAnimationView, and otherwise fall back to a Glide
                        // drawable.
                        if (lottieAnimationView != null) {
                            resourceId = R.raw.onboarding_animation_malware;
                            isLottieAnimation = true;
                        } else {
                            resourceId = R.drawable.onboarding_malware_video;
                        }
                        break;

                    case "DataBackup":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_databackup));
                        resourceId = com.fenvilix.healthchecker.R.raw.onboarding_animation_databackup;
                        isLottieAnimation = true;
                        break;

                    case "DeviceHealth":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_devicehealth));
                        resourceId = R.drawable.onboarding_device_health_video;
                        break;
                    case "TradeIn":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_tradein));
                        if (lottieAnimationView != null) {
                            resourceId = R.raw.tradein;
                            isLottieAnimation = true;
                        } else {
                            resourceId = R.drawable.onboarding_tradein_video;
                            if (showOnboardingButton) {
                                resourceId = R.drawable.trade_in;
                            }
                        }
                        break;
                    case "TradeInQuestions":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_tradeinquestions));
                        if (lottieAnimationView != null) {
                            resourceId = R.raw.tradeinquestions;
                            isLottieAnimation = true;
                        } else {
                            resourceId = R.drawable.onboarding_tradein_video;
                            if (showOnboardingButton) {
                                resourceId = R.drawable.cash_value;
                            }
                        }
                        break;
                    case "FaultCheck":
                        content = processor.process(context.getString(com.fenvilix.R.string.registration__onboarding_title_faultcheck));
                        resourceId = R.raw.faultcheck;
                        isLottieAnimation = true;
                        break;
                    // An unknown title keeps the unprocessed placeholder text and shows the
                    // malware video through Glide, because isLottieAnimation stays false.
                    default:
                        resourceId = R.drawable.onboarding_malware_video;
                        break;
                }

                // Strips every <p> tag from the Markdown output; for example, "<p>Hi
                // <em>you</em></p>" becomes "Hi <em>you</em>" before it is turned into styled
                // text.
                String pArtiallyCleanedString = content.replace("<p>", "");
                String cleanedString = pArtiallyCleanedString.replace("</p>", "");

                // Extra bottom padding equals twice the circle radius, rounded, plus the integer
                // margin. For example, a radius of 4.5 px and a margin of 10 give 9 + 10 = 19,
                // added on top of the existing bottom padding.
                int bottomPadding = Math.round(getResources().getDimension(com.fenvilix.healthchecker.R.dimen.default_circle_indicator_radius) * 2) +
                        getResources().getInteger(com.fenvilix.healthchecker.R.integer.default_circle_bottom_margin);

                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom() + bottomPadding);
                textView.setText(HtmlUtils.fromHtml(context, cleanedString));

                 // Here the animation is only attached or loaded; Lottie playback itself starts in
                 // onResume.
                 if (isLottieAnimation) {
                     initLottieAnimation(resourceId);
                 } else {
                     loadAnimatedGif(resourceId);
                 }
            }
        } catch (IOException ex) {
            // An IOException from Markdown processing skips the text, padding and animation set-up
            // for this page.
            ex.printStackTrace();
        }
    }

    /**
     * The guards let onResume call this safely when the layout has no Lottie view.
     */
    private void playLottieAnimation() {
        if (isLottieAnimation && lottieAnimationView != null && resourceId != 0) {
            lottieAnimationView.playAnimation();
        }
    }

    private void cancelLottieAnimation() {
        if (isLottieAnimation && lottieAnimationView != null && resourceId != 0) {
            lottieAnimationView.cancelAnimation();
        }
    }

    /**
     * The resourceId parameter hides the field with the same name; wireView passes the field's
     * value, so the two are the same.
     */
    private void initLottieAnimation(int resourceId) {
        if (isLottieAnimation && lottieAnimationView != null && resourceId != 0) {
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.useHardwareAcceleration(true);
            lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
            // This only loads the raw animation; playLottieAnimation starts it.
            lottieAnimationView.setAnimation(resourceId);
        }
    }

    private void loadAnimatedGif(int resourceId) {
        if (animateImageView != null) {
            animateImageView.setVisibility(View.VISIBLE);
            // The GIF is cached on disk in its source form and kept out of the memory cache, so
            // clearing it in onPause does not leave it held in memory.
            Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).into(animateImageView);
        }
    }

    @Override
    public void onResume() {
        // On the first resume the GIF was already loaded by wireView and imageCleared is false, so
        // it is not loaded twice.
        if (isLottieAnimation) {
            playLottieAnimation();
        } else if (imageCleared) {
            loadAnimatedGif(resourceId);
            imageCleared = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Lottie pages cancel their animation. GIF pages release the image through Glide and mark
        // it for reloading on the next resume.
        if (isLottieAnimation) {
            cancelLottieAnimation();
        } else if (animateImageView != null) {
            Glide.clear(animateImageView);
            imageCleared = true;
        }
        super.onPause();
    }
}
