/*
 * Builds one swipeable, portrait intro page as a player Part. Fluent setters record text, image,
 * colour and extra-card choices, and build() turns them into a CardFragment that gets its cards
 * through an ICards callback working from the Context it is given. Those cards are a header card
 * (title, header text, caption, animation layouts, image), an optional body card shown either as
 * formatted text or in a WebView, and any extra cards passed to cards(). Most colour fields hold
 * resource ids that are resolved against a Context only when views are styled, and values of zero
 * or below count as unset.
 */
package com.fenvilix.framework.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.util.List;

public class IntroCard implements Serializable {

    private int imageHeight;

    private String title;

    private String screenName;

    private String body;

    private String headerText;

    private IIcon icon;

    private Integer imageResourceId;

    private boolean isCTXLottieAnimation;

    private boolean isCloudLottieAnimation;

    private int imageTint;

    private int mainTextColor;

    private int backgroundColor;

    private int bodyTextColor;

    private Class<? extends IExtension> extension;

    /**
     * Transient, so Java serialization skips it and a deserialized IntroCard has a null context;
     * the cards made in build() take their Context from the getCards argument instead.
     */
    private transient Context context;

    private ICards cards;

    private String imageCaption;

    /**
     * The default image height is 90dp, passed through DimensionUtils.toPx with this context;
     * imageHeight holds pixels from then on.
     */
    private IntroCard(Context context) {
        this.context = context;
        this.imageHeight = DimensionUtils.toPx(context, 90);
    }

    public IntroCard screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public IntroCard introCardTitle(String title) {
        this.title = title;
        return this;
    }

    public IntroCard imageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
        return this;
    }


    public IntroCard introCardHeaderText(String headerText) {
        this.headerText = headerText;
        return this;
    }

    public IntroCard icon(IIcon icon) {
        this.icon = icon;
        return this;
    }

    public IntroCard isCTXLottieAnimation(boolean value) {
        this.isCTXLottieAnimation = value;
        return this;
    }

    public IntroCard isCloudLottieAnimation(boolean values) {
        this.isCloudLottieAnimation = values;
        return this;
    }

    public IntroCard image(int resourceId) {
        this.imageResourceId = resourceId;
        return this;
    }

    /**
     * Takes the value as pixels, like imageHeightPx.
     */
    public IntroCard imageHeight(int height) {
        this.imageHeight = height;
        return this;
    }

    /**
     * Needs the context field, so call it on a builder from Builder(context), not on an instance
     * whose transient context was lost to serialization.
     */
    public IntroCard imageHeightDp(int heightDp) {
        this.imageHeight = DimensionUtils.toPx(context, heightDp);
        return this;
    }

    /**
     * Stores the pixel value as given, since imageHeight is used as pixels elsewhere.
     */
    public IntroCard imageHeightPx(int heightPx) {
        this.imageHeight = heightPx;
        return this;
    }

    /**
     * Unlike the other colour setters, this value goes straight to ImageView.setColorFilter, so it
     * is a colour value and not a resource id; 0 leaves the image untinted.
     */
    public IntroCard imageTint(int color) {
        this.imageTint = color;
        return this;
    }

    /**
     * Expects a colour resource id; build() replaces zero or below with R.color.card_front_color.
     */
    public IntroCard backgroundColor(int colorResource) {
        this.backgroundColor = colorResource;
        return this;
    }

    public IntroCard mainTextColor(int colorResource) {
        this.mainTextColor = colorResource;
        return this;
    }

    public IntroCard bodyTextColor(int colorResource) {
        this.bodyTextColor = colorResource;
        return this;
    }

    public IntroCard body(String body) {
        this.body = body;
        return this;
    }

    public IntroCard cards(ICards cards) {
        this.cards = cards;
        return this;
    }

    public IntroCard extension(Class<? extends IExtension> extension) {
        this.extension = extension;
        return this;
    }

    public Part build() {
        // Zero or below counts as unset, so the page and card roots fall back to the standard card
        // front colour.
        if (backgroundColor <= 0) {
            backgroundColor = R.color.card_front_color;
        }

        // Header and caption text fall back to the title colour; with mainTextColor set and
        // bodyTextColor left at 0, both use the title colour. If both stay 0, every text-colour
        // call below is skipped and the layout's own colours remain.
        if (bodyTextColor <= 0) {
            bodyTextColor = mainTextColor;
        }

        // The callback builds the header card, the body card (null when no body was set) and any
        // extra cards from the Context the fragment passes in; the page background, by contrast,
        // is resolved here with the builder's own context.
        return CardFragment.Builder().cards(new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                return new CardBuilder()
                        .add(getIntroHeaderCard(context, title, headerText, imageCaption))
                        .add(getIntroBodyCard(context, body))
                        .add(cards != null
                                ? cards.getCards(context)
                                : null)
                        .build();
            }
        })
                .background(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()))
                .screenName(screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .padActionBar(false)
                .extension(extension)
                .build();
    }

    /**
     * Creates the single-row header card, whose init callback fills the card_intro_header views.
     * The 20dp horizontalInset is passed twice and the 35dp verticalInset once, both converted to
     * pixels, with 0 as the last Inset value.
     */
    ICardView getIntroHeaderCard(final Context context, final String title, final String headerText, final String imageCaption) {
        int verticalInset = DimensionUtils.toPx(context, 35);
        int horizontalInset = DimensionUtils.toPx(context, 20);

        ICardView introHeaderCard = new Card<>(context, R.layout.card_intro_header)
                .aspect(ICardView.Aspect.None)
                .inset(new Inset(horizontalInset, verticalInset, horizontalInset, 0))
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // When reached through build(), backgroundColor has already been defaulted
                        // to a positive id, so the root layout gets the same colour as the page.
                        View layout = view.findViewById(R.id.mainConstraintLayout);
                        if (layout != null && backgroundColor > 0) {
                            layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()));
                        }

                        TextView leadText = (TextView) view.findViewById(R.id.titleText);
                        if (leadText != null) {
                            leadText.setText(title);
                            if (mainTextColor > 0) {
                                leadText.setTextColor(ResourcesCompat.getColor(context.getResources(), mainTextColor, context.getTheme()));
                            }
                        }

                        TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
                        if (headerTextView != null) {
                            // headerText is rendered as HTML through HtmlUtils.fromHtml, so markup
                            // such as <b> shows as formatting; null or empty text hides the view
                            // with GONE, which also frees its space.
                            if (TextUtils.isEmpty(headerText)) {
                                headerTextView.setVisibility(View.GONE);
                            } else {
                                headerTextView.setVisibility(View.VISIBLE);
                                headerTextView.setText(HtmlUtils.fromHtml(view.getContext(), headerText));
                                if (bodyTextColor > 0) {
                                    headerTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                                }
                            }
                        }

                        TextView imageCaptionTextView = (TextView) view.findViewById(R.id.textViewImageCaption);
                        // The caption is set as plain text, unlike the header, and uses the body
                        // colour.
                        if (TextUtils.isEmpty(imageCaption)) {
                            imageCaptionTextView.setVisibility(View.GONE);
                        } else {
                            imageCaptionTextView.setVisibility(View.VISIBLE);
                            imageCaptionTextView.setText(imageCaption);
                            if (bodyTextColor > 0) {
                                imageCaptionTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                            }
                        }

                        // Each animation layout is shown only when its flag was set; both flags
                        // default to false.
                        LinearLayout ctxLottie = (LinearLayout) view.findViewById(R.id.ctxLottieLayout);
                        if (isCTXLottieAnimation) {
                            ctxLottie.setVisibility(View.VISIBLE);
                        } else {
                            ctxLottie.setVisibility(View.GONE);
                        }

                        LinearLayout cloudLottie = (LinearLayout) view.findViewById(R.id.cloudLottieLayout);
                        if (isCloudLottieAnimation) {
                            cloudLottie.setVisibility(View.VISIBLE);
                        } else {
                            cloudLottie.setVisibility(View.GONE);
                        }

                        ImageView imageView = (ImageView) view.findViewById(R.id.image);
                        if (imageView != null) {
                            // An icon wins over a resource id, and with neither the view is
                            // hidden. The icon becomes an IconicsDrawable sized to imageHeight
                            // pixels with 4dp padding, so one height setting controls both paths.
                            if (icon != null) {
                                imageView.setImageDrawable(new IconicsDrawable(view.getContext(), icon)
                                        .colorRes(R.color.card_front_icon_font_color)
                                        .sizePx(imageHeight)
                                        .paddingDp(4));
                                imageView.setVisibility(View.VISIBLE);
                            } else if (imageResourceId != null) {
                                imageView.setImageResource(imageResourceId);
                                // setMaxHeight limits the view only when adjustViewBounds is true,
                                // which also keeps the drawable's aspect ratio;
                                // imageHeightDp(150), as used by the permission primer, caps that
                                // image at 150dp.
                                imageView.setMaxHeight(imageHeight);
                                imageView.setAdjustViewBounds(true);
                                if (imageTint != 0) {
                                    imageView.setColorFilter(imageTint);
                                }
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }).singleRow(true);

        return introHeaderCard;
    }

    ICardView getIntroBodyCard(final Context context, final String body) {
        // No body means no body card; the CardBuilder in build() receives null in its place.
        if (body == null) {
            return null;
        }

        int padding = DimensionUtils.toPx(context, 20);

        ICardView cardView = new Card<>(context, R.layout.card_intro_body)
                .aspect(ICardView.Aspect.None)
                .inset(new Inset(padding, 0, padding, 0))
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    @SuppressLint("SetJavaScriptEnabled")
                    public void callback(View view, Card card) {
                        View layout = view.findViewById(R.id.introBodyRootView);
                        if (layout != null && backgroundColor > 0) {
                            layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()));
                        }

                        // URLs and bodies containing a script tag are shown in a WebView with
                        // JavaScript enabled. Everything else is shown as HTML-formatted text. A
                        // raw URL is first wrapped by getRemoteContent into markup that frames it.
                        if (body.toLowerCase().startsWith("http") || body.toLowerCase().contains("<script")) {
                            // Both tests run on the lowercased body, so "HTTP" or "<SCRIPT" match
                            // too. A script body such as "<p>Hi</p><script>…</script>" does not
                            // start with http, so getRemoteContent returns it unchanged and it is
                            // loaded as written.
                            WebView webView = (WebView) view.findViewById(R.id.webview);
                            if (webView != null) {
                                webView.getSettings().setJavaScriptEnabled(true);
                                // The markup is loaded from a string as text/html in UTF-8, with
                                // empty strings as base and history URLs.
                                webView.loadDataWithBaseURL("", Intro.getRemoteContent(body), "text/html", "UTF-8", "");
                                webView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Only plain or HTML text reaches this branch; its colour is left to
                            // the layout while bodyTextColor is still 0.
                            TextView textView = (TextView) view.findViewById(R.id.textview);
                            if (textView != null) {
                                textView.setText(HtmlUtils.fromHtml(view.getContext(), body));
                                textView.setVisibility(View.VISIBLE);
                                if (bodyTextColor > 0) {
                                    textView.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                                }
                            }
                        }
                    }
                }).singleRow(true);

        return cardView;
    }

    /**
     * Starts the fluent chain; the returned IntroCard keeps the given context for dp conversions
     * and for the colour lookup in build().
     */
    public static IntroCard Builder(Context context) {
        return new IntroCard(context);
    }
}
