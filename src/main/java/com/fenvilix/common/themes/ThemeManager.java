/*
 * Maps Theme values to colours from app resources and applies them to views. getFlatButtonColors
 * gives FlatButton its background and text pair, while themeView walks a view tree, colouring
 * containers, handing each FlatButton the theme, and colouring text views from the three-colour
 * set built by getThemeColors.
 */
package com.fenvilix.common.themes;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;

public class ThemeManager extends ContextWrapper {
    public ThemeManager(Context base) {
        super(base);
    }

    public static final int DEFAULT_RADIUS = 0;
    public static final int DEFAULT_FONT_FAMILY = 2;

    /**
     * Returns the pair read from resources for the theme at that ordinal; THEME_NONE,
     * THEME_CUSTOMER and any theme not listed get the customer colours.
     */
    public int[] getFlatButtonColors(int customerTheme) {
        Theme[] themes = Theme.values();
        int themeIndex = customerTheme;
        // An ordinal past the last theme uses the theme at ordinal 0 instead.
        if (themeIndex >= themes.length) {
            // Use default if invalid
            themeIndex = 0;
        }

        switch (themes[themeIndex]) {
            case THEME_CARD_FRONT:
                return getResources().getIntArray(R.array.flatbutton_card_front_state_colors);
            case THEME_CARD_BACK:
                return getResources().getIntArray(R.array.flatbutton_card_back_state_colors);
            case THEME_ERROR:
                return getResources().getIntArray(R.array.flatbutton_error_state_colors);
            case THEME_CANCEL:
                return getResources().getIntArray(R.array.flatbutton_cancel_state_colors);
            case THEME_DISABLE:
                return getResources().getIntArray(R.array.flatbutton_disable_state_colors);
            case THEME_NONE:
            case THEME_CUSTOMER:
            default:
                return getResources().getIntArray(R.array.flatbutton_customer_state_colors);
        }
    }

    /**
     * Colours view and all its descendants for theme; view must be a ViewGroup, and THEME_NONE
     * changes nothing.
     */
    public void themeView(View view, Theme theme) {
        if (theme == Theme.THEME_NONE) return;

        ViewGroup root = (ViewGroup)view;
        int colors[] = getThemeColors(theme);
        // A CardView gets its card colour set instead of a plain view background.
        if (root instanceof CardView)
            ((CardView)root).setCardBackgroundColor(colors[0]);
        else
            root.setBackgroundColor(colors[0]);

        for (int i=0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);

            // Nested groups get the same theme, so every level receives the container colour.
            if (child instanceof ViewGroup) {
                themeView(child, theme);
            }
            else {
                // FlatButton is tested before TextView because a Button is a TextView;
                // AutoResizeTextView is tested before plain TextView so it gets the icon font
                // colour colors[1] and the rest get colors[2].
                if (child instanceof FlatButton) {
                    ((FlatButton)child).setCustomerTheme(theme.ordinal());
                }
                else if (child instanceof AutoResizeTextView) {
                    ((TextView)child).setTextColor(colors[1]);
                }
                else if (child instanceof TextView) {
                    ((TextView)child).setTextColor(colors[2]);
                }
            }
        }
    }

    /**
     * Returns background, icon font and text colours in that order; THEME_CARD_FRONT and any theme
     * not listed use the card front colours.
     */
    private int[] getThemeColors(Theme theme)
    {
        switch (theme) {
            case THEME_CARD_BACK :
                return new int[] { getResources().getColor(R.color.card_back_color),
                        getResources().getColor(R.color.card_back_icon_font_color),
                        getResources().getColor(R.color.card_back_text_color) };

            case THEME_ERROR :
                return new int[] { getResources().getColor(R.color.card_error_color),
                        getResources().getColor(R.color.card_error_icon_font_color),
                        getResources().getColor(R.color.card_error_text_color) };

            case THEME_CARD_FRONT:
            default :
                return new int[] { getResources().getColor(R.color.card_front_color),
                        getResources().getColor(R.color.card_front_icon_font_color),
                        getResources().getColor(R.color.card_front_text_color) };
        }

    }
}
