/*
 * A content card that shows an HTML title and body and an optional image or icon, set up through
 * chained setters. The constructor fixes aspect, theme, bottom inset and single-row layout, then
 * registers an init callback. The callback reads the fields when it runs, not when it is
 * registered, so values from setters chained after the constructor are used.
 */
package com.fenvilix.framework.cardbuilder.types;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class InfoCard extends Card {

  private String title;
  private String body;
  private IIcon icon;
  private Integer image;
  private int tint;
  private Integer background;

  public InfoCard(Context context) {
    this(context, R.layout.card_info);
  }

  public InfoCard(Context context, int layout) {
    super(context, layout);

    aspect(ICardView.Aspect.None)
      .theme(Theme.THEME_NONE)
      .inset(0, 0, 0, (int) context.getResources().getDimension(R.dimen.card_inset_bottom))
      .singleRow(true)
      .addInit(new ICallback() {
        @Override
        public void callback(View view, Card card) {
          final Context context = card.getContext();

          // Set title
          TextView text = (TextView) view.findViewById(R.id.card_title);
          // The title view is made visible only when there is title text; otherwise its visibility
          // stays as the layout sets it.
          if (text != null && !TextUtils.isEmpty(title)) {
            text.setText(HtmlUtils.fromHtml(card.getContext(), title));
            text.setVisibility(View.VISIBLE);
          }

          // Set body
          text = (TextView) view.findViewById(R.id.card_text);
          // The body text is set without any change to visibility, so the layout decides whether
          // an empty body view shows.
          if (text != null && !TextUtils.isEmpty(body)) {
            text.setText(HtmlUtils.fromHtml(card.getContext(), body));
          }


          final ImageView iv = (ImageView) view.findViewById(R.id.image);
          // With no image view, tint and background are skipped too, because they are applied only
          // to this view.
          if (iv == null) return;
          // INVISIBLE keeps the image's space in the layout, so text does not shift when there is
          // no picture.
          if (image == null && icon == null) {
            iv.setVisibility(View.INVISIBLE);
          } else {
            iv.setVisibility(View.VISIBLE);
            // When both are set, the image resource wins over the icon.
            if (image != null) {
              iv.setImageResource(image);
            }  else {
              iv.setImageDrawable(new IconicsDrawable(view.getContext(), icon)
                .sizeDp(80)
                .paddingDp(24));
            }
            // tint holds a color resource id that is resolved against the context theme; the
            // default 0 means no color filter.
            if (tint > 0) {
              iv.setColorFilter(ResourcesCompat.getColor(context.getResources(), tint, context.getTheme()));
            }
            if (background != null) {
              iv.setBackgroundResource(background);
            }
          }
        }
      });
  }

  public InfoCard title(String title) {
    this.title = title;
    return this;
  }

  public InfoCard body(String body) {
    this.body = body;
    return this;
  }

  /**
   * Registers a second init step that shows the cancel view, and routes taps on that view to the
   * given callback.
   */
  public InfoCard cancel(ICallback callback) {
    addInit(new ICallback() {
      @Override
      public void callback(View view, Card card) {
        ImageView iv = (ImageView) view.findViewById(R.id.cancel);
        if (iv != null) iv.setVisibility(View.VISIBLE);
      }
    })
      .addClickEvent(R.id.cancel, callback);
    return this;
  }

  public InfoCard image(Integer image) {
    this.image = image;
    return this;
  }

  public InfoCard background(Integer background) {
    this.background = background;
    return this;
  }

  public InfoCard icon(IIcon icon) {
    this.icon = icon;
    return this;
  }

  /**
   * The argument is a color resource id, not an ARGB value, because it is resolved with getColor
   * when the view is bound.
   */
  public InfoCard tint(int color) {
    this.tint = color;
    return this;
  }

}
