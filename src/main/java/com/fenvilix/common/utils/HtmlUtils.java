/*
 * Turns an HTML string into a Spanned by first decoding entities escaped by CharEncoding and then
 * parsing with Html.fromHtml. Image tags are resolved by treating each src value as the name of a
 * drawable resource in the app's own package.
 */
package com.fenvilix.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils
{
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final Context context, String source)
    {
        // Decode any XML entities encoded with CharEncoding.replaceEscapeChars
        source = CharEncoding.reverseUnescapeChars(source);

        // From Android N, the mode-aware overload is used; FROM_HTML_MODE_LEGACY keeps the older
        // block spacing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter()
            {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Drawable getDrawable(String source)
                {
                    // getIdentifier returns 0 when no drawable has that name; for example,
                    // src="ic_star" looks up the drawable "ic_star". No drawable is returned in
                    // that case.
                    int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if(id == 0) return null;
                    // The theme-aware getDrawable overload needs API 21, which this N-and-later
                    // branch always meets.
                    Drawable drawable = context.getResources().getDrawable(id, context.getTheme());

                    if(drawable != null)
                    {
                        // A drawable starts with empty bounds, so it is sized to its intrinsic
                        // width and height to show at natural size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    return drawable;
                }
            }, null);
        }
        else
        {
            return Html.fromHtml(source, new Html.ImageGetter()
            {
                @Override
                public Drawable getDrawable(String source)
                {
                    int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if(id == 0) return null;
                    Drawable drawable = context.getResources().getDrawable(id);

                    if(drawable != null)
                    {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    return drawable;
                }
            }, null);
        }
    }

}
