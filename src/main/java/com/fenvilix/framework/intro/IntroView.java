/*
 * Builds an intro screen as a player Part. Chained setters collect image, background, title,
 * subtitle, body and terms-text options, and build packs them as named params into a PartBuilder
 * bound to the nested IntroViewFragment. The fragment reads the same keys back from its arguments
 * to fill the intro_view layout, hiding or filling each view depending on whether its key is
 * present and non-empty. Instances are made only through the static Builder method, and each
 * setter returns the same instance so calls can be chained before build.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class IntroView implements Serializable {

    private String introTitle;
    private String introSubTitle;
    // Transient, so it is not written when the object is serialized and comes back null; build
    // does not read it.
    private transient Context context;
    private boolean showTcsText;

    // Each view is looked up and null-checked, so a layout lacking one of these ids simply skips
    // that section.
    public static class IntroViewFragment extends PlayerBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.intro_view, container, false);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.intro_image);
            TextView title = (TextView) rootView.findViewById(R.id.intro_title);
            TextView subtitle = (TextView) rootView.findViewById(R.id.intro_subtitle);
            TextView body = (TextView) rootView.findViewById(R.id.intro_body);
            TextView tcs = (TextView) rootView.findViewById(R.id.tcsText);
            // The background is applied only when the key exists and its stored value is non-null.
            if (getArguments().containsKey(KEY_LAYOUT_BACKGROUND)) {
                Integer layoutBackground = (Integer) getArguments().get(KEY_LAYOUT_BACKGROUND);
                if (layoutBackground != null) {
                    View layout = rootView.findViewById(R.id.topPanelLayout);
                    if (layout != null)
                        layout.setBackgroundResource(layoutBackground);
                }
            }

            if (imageView != null) {
                // Without an image key the image view is hidden; with one, the tint color is added
                // only when the applyTint flag is true, which the builder defaults to.
                if (getArguments().containsKey(KEY_IMAGE)) {
                    imageView.setImageResource((Integer) getArguments().get(KEY_IMAGE));
                    if(getArguments().getBoolean(ARG_KEY_APPLY_TINT))
                        imageView.setColorFilter(ContextCompat.getColor(context, R.color.intro_icon_color));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }


            if (title != null && getArguments().containsKey(KEY_INTRO_TITLE)) {
                String introTitle = getArguments().getString(KEY_INTRO_TITLE);
                // The title view is made visible only for non-empty text; otherwise it keeps
                // whatever visibility the layout gives it.
                if (!TextUtils.isEmpty(introTitle)) {
                    title.setText(HtmlUtils.fromHtml(context, introTitle));
                    title.setVisibility(View.VISIBLE);
                }
            }

            if (subtitle != null && getArguments().containsKey(KEY_INTRO_SUB_TITLE)) {
                String introSubTitle = getArguments().getString(KEY_INTRO_SUB_TITLE);
                if (!TextUtils.isEmpty(introSubTitle)) {
                    // Uses Html.fromHtml directly, unlike the title, body and terms text, which go
                    // through HtmlUtils with the context.
                    subtitle.setText(Html.fromHtml(introSubTitle));
                }
            }
            if (body != null) {
                if (getArguments().containsKey(KEY_BODY)) {
                    String text = (String) getArguments().get(KEY_BODY);
                    body.setText(HtmlUtils.fromHtml(context, text));
                } else {
                    // A missing body key shows a placeholder string instead of leaving the text
                    // empty.
                    body.setText("Please set body text!");
                }
            }
            if (tcs != null) {
                boolean showTcsText = false;
                if (getArguments().containsKey(KEY_SHOW_TCS_TEXT))
                    showTcsText = getArguments().getBoolean(KEY_SHOW_TCS_TEXT);

                // The terms text shows only when the text is non-empty and showTcsText is true;
                // every other case makes the view INVISIBLE, which, unlike GONE, keeps its space
                // in the layout.
                if (getArguments().containsKey(KEY_TCS_TEXT)) {
                    String text = getArguments().getString(KEY_TCS_TEXT);
                    if (!TextUtils.isEmpty(text) && showTcsText) {
                        tcs.setText(HtmlUtils.fromHtml(context, text));
                        tcs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A click opens the translated terms-of-use path in a new player
                                // run built by WebView.getPlay, titled with the terms-of-service
                                // string.
                                AboutContent aboutContent = new AboutContent(context);
                                String uri = aboutContent.getTranslation(R.string.common__path_terms_of_use);
                                PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.hub__about_terms_service), uri));
                            }
                        });
                    } else
                        tcs.setVisibility(View.INVISIBLE);
                } else
                    tcs.setVisibility(View.INVISIBLE);

            }

            return rootView;
        }
    }

    // These keys link build and the fragment: each is written as a param in build and read from
    // the arguments under the same name, so both sides must change together.
    private static final String KEY_IMAGE = "image";
    private static final String KEY_LAYOUT_BACKGROUND = "layoutBackground";
    private static final String KEY_BODY = "body";
    private static final String KEY_INTRO_TITLE = "introTitle";
    private static final String KEY_INTRO_SUB_TITLE = "introSubTitle";
    private static final String KEY_TCS_TEXT = "tcsText";
    private static final String KEY_SHOW_TCS_TEXT = "showTcsText";
    private static final String ARG_KEY_APPLY_TINT = "applyTint";

    private Integer imageResourceId;
    private Integer upperLayoutBackground;
    private String body;
    private String tcsText;
    private Class<? extends IExtension> extension;
    private ICards cards;
    private String partName;
    private String screenName;
    // Defaults to true, so the icon is tinted unless setApplyIconTint(false) is called.
    private boolean applyIconTint = true;


    // Private, so instances come only from Builder.
    private IntroView(Context context) {
        this.context = context;
    }

    public IntroView partName(final String partName) {
        this.partName = partName;
        return this;
    }

    public IntroView setApplyIconTint(final boolean applyTint) {
        this.applyIconTint = applyTint;
        return this;
    }

    public IntroView screenName(final String screenName) {
        this.screenName = screenName;
        return this;
    }

    public IntroView image(final int resourceId) {
        this.imageResourceId = resourceId;
        return this;
    }

    public IntroView upperLayoutBackground(final int resourceId) {
        this.upperLayoutBackground = resourceId;
        return this;
    }

    public IntroView body(final String body) {
        this.body = body;
        return this;
    }

    public IntroView showTAndCsText(final boolean showText) {
        this.showTcsText = showText;
        return this;
    }

    public IntroView tAndCsText(final String tcsText) {
        this.tcsText = tcsText;
        return this;
    }

    public IntroView setIntroSubTitle(String introSubTitle) {
        this.introSubTitle = introSubTitle;
        return this;
    }

    public IntroView introTitle(String introTitle) {
        this.introTitle = introTitle;
        return this;
    }

    public IntroView extension(final Class<? extends IExtension> extension) {
        this.extension = extension;
        return this;
    }


    public Part build() {
        // Every field is passed as a param, including null ones for setters never called; the
        // fragment decides per key how to treat missing or empty values. The part is always
        // swipeable and fixed to portrait.
        PartBuilder builder = new PartBuilder()
                .fragment(IntroViewFragment.class, screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .extension(extension)
                .param(KEY_BODY, body)
                .param(KEY_IMAGE, imageResourceId)
                .param(KEY_INTRO_TITLE, introTitle)
                .param(KEY_INTRO_SUB_TITLE, introSubTitle)
                .param(KEY_LAYOUT_BACKGROUND, upperLayoutBackground)
                .param(KEY_TCS_TEXT, tcsText)
                .param(KEY_SHOW_TCS_TEXT, showTcsText)
                .param(ARG_KEY_APPLY_TINT, applyIconTint);

        // The part title is set only for a non-empty partName; null and empty both leave it unset.
        if (!TextUtils.isEmpty(partName))
            builder.title(partName);
        return builder.build();
    }

    // Starts the chain, for example IntroView.Builder(ctx).image(id).body(text).build().
    public static IntroView Builder(Context activity) {
        return new IntroView(activity);
    }
}
