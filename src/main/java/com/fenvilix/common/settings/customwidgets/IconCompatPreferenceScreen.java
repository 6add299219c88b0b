/*
 * A preference group that can show an icon. At construction it reads an optional drawable from the
 * pref_icon styleable attribute and uses the preference_icon layout. When bound, it puts the
 * drawable into that layout's pref_icon image view, and getIcon returns the same drawable.
 */
package com.fenvilix.common.settings.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.R;

/**
 * Preference group with icon support.
 *
 */
public class IconCompatPreferenceScreen extends PreferenceGroup {

  private Drawable icon;

  public IconCompatPreferenceScreen(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IconCompatPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(R.layout.preference_icon);
    // The attributes are read once here. When pref_icon is absent, icon stays null, and onBindView
    // then leaves the image view as inflated.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyle, 0);
    icon = typedArray.getDrawable(R.styleable.IconPreferenceScreen_pref_icon);
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    ImageView imageView = (ImageView) view.findViewById(R.id.pref_icon);
    if (imageView != null && icon != null) {
      imageView.setImageDrawable(icon);
    }
  }

  @Override
  public Drawable getIcon() {
    return icon;
  }
}
