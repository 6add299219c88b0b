/*
 * A square summary card with a colored top strip, an HTML title and body, an optional button, an
 * icon, a background and a SummaryCardState. As in the other card types, chained setters only
 * store values, and one init callback registered in the constructor applies them to the bound
 * view. The colour fields hold resource ids, and 0 means unset. The state defaults to
 * SETUPCOMPLETE lazily in two places, in the init callback and in getSummaryCardState, so it is
 * non-null after either one has run.
 */
package com.fenvilix.framework.cardbuilder.types;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class SummaryCard extends Card {

  private String title;
  private String body;
  private String buttonText;
  private Integer image;
  private int iconTint;
  private Integer background;
  private int notifColor;
  private int titleColor;
  private SummaryCardState summaryCardState;

  public SummaryCard(Context context) {
    this(context, R.layout.summary_card_layout);
  }

  public SummaryCard(Context context, int layout) {
    super(context, layout);

    aspect(ICardView.Aspect.Square)
      .theme(Theme.THEME_NONE)
      .inset(0, 0, 0, (int) context.getResources().getDimension(R.dimen.card_inset_bottom))
      .singleRow(true)
      .addInit(new ICallback() {
        @Override
        public void callback(View view, Card card) {
          final Context context = card.getContext();

          View topView = view.findViewById(R.id.coloured_top_layout);
          // notifColor colors the top strip here and is also the fallback title color below.
          if (topView != null && notifColor > 0) {
            int color = context.getResources().getColor(notifColor);
            topView.setBackgroundColor(color);
          }

          // Set title
          TextView text = (TextView) view.findViewById(R.id.card_title);
          if (text != null && !TextUtils.isEmpty(title)) {
            text.setText(HtmlUtils.fromHtml(card.getContext(), title));
            text.setVisibility(View.VISIBLE);
            // Title color precedence: titleColor, then notifColor, then the layout default. For
            // example, with titleColor 0 and notifColor set, the title takes the strip's color.
            if (titleColor > 0) {
              text.setTextColor(ResourcesCompat.getColor(context.getResources(), titleColor, null));
            } else if (notifColor > 0) {
              text.setTextColor(ResourcesCompat.getColor(context.getResources(), notifColor, null));
            }
          }

          // Set body
          text = (TextView) view.findViewById(R.id.card_text);
          if (text != null && !TextUtils.isEmpty(body)) {
            text.setText(HtmlUtils.fromHtml(card.getContext(), body));
          }

          Button button = (Button) view.findViewById(R.id.card_button);
          if (button != null) {
            // An empty or null buttonText hides the button with INVISIBLE, so its space stays
            // reserved.
            if (!TextUtils.isEmpty(buttonText)) {
              button.setText(buttonText);
              button.setVisibility(View.VISIBLE);
            } else {
              button.setVisibility(View.INVISIBLE);
            }
          }


          final ImageView iv = (ImageView) view.findViewById(R.id.activity_icon);
          // The icon is shown only when an image is set; iconTint alone has no effect without an
          // image.
          if (image != null && iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(image);
            if (iconTint > 0) {
              iv.setColorFilter(ResourcesCompat.getColor(context.getResources(), iconTint, context.getTheme()));
            }
          } else if (iv != null) {
            iv.setVisibility(View.INVISIBLE);
          }
          // Unlike the image, the background goes on the card_view container, not on the icon
          // view.
          if (background != null) {
            View rl = view.findViewById(R.id.card_view);
            if (rl != null) {
              rl.setBackgroundResource(background);
            }
          }

          // Binding the view stores the default state, so toString reports SETUPCOMPLETE after
          // this rather than null.
          if (summaryCardState == null) {
            summaryCardState = SummaryCardState.SETUPCOMPLETE;
          }

        }
      });
  }

  public SummaryCard title(String title) {
    this.title = title;
    return this;
  }

  public SummaryCard body(String body) {
    this.body = body;
    return this;
  }

  public SummaryCard buttonText(String text) {
    this.buttonText = text;
    return this;
  }

  public SummaryCard image(Integer image) {
    this.image = image;
    return this;
  }

  public SummaryCard background(Integer background) {
    this.background = background;
    return this;
  }

  public SummaryCard tint(int color) {
    this.iconTint = color;
    return this;
  }

  public SummaryCard notifColor(int color) {
    this.notifColor = color;
    return this;
  }

  public SummaryCard titleColor(int color) {
    titleColor = color;
    return this;
  }

  public SummaryCard summaryCardState(SummaryCardState state) {
    summaryCardState = state;
    return this;
  }

  /**
   * Lazily stores SETUPCOMPLETE when no state was given, so callers never receive null.
   */
  public SummaryCardState getSummaryCardState() {
    if (summaryCardState == null) {
      summaryCardState = SummaryCardState.SETUPCOMPLETE;
    }
    return summaryCardState;
  }

  @Override
  public String toString() {
    return "SummaryCard{" +
      "title='" + title + '\'' +
      ", body='" + body + '\'' +
      ", buttonText='" + buttonText + '\'' +
      ", summaryCardState=" + (summaryCardState != null ? summaryCardState.name() : null) +
      '}';
  }
}
