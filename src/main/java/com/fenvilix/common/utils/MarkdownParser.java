package com.fenvilix.common.utils;

import android.content.Context;
import android.text.Spanned;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Converts Markdown to HTML with commonmark. The overloads add optional paragraph stripping and
 * colouring of strong text.
 */
public class MarkdownParser
{

    /***
     *
     * @param markdown
     * @return The HTML
     */
    public String getHTMLFromMarkdown(String markdown)
    {
        return getHTMLFromMarkdown(markdown, false);
    }

    /***
     *
     * @param markdown
     * @param noStartEnd boolean to <p></p>
     * @return The HTML
     */
    public String getHTMLFromMarkdown(String markdown, boolean noStartEnd)
    {
        // Newlines become "<br>" before parsing, so the parser sees the whole input as one line.
        // Line breaks survive, but multi-line Markdown blocks such as lists or separate paragraphs
        // are not recognised.
        markdown = markdown.replace("\n", "<br>");
        Parser parser = Parser.builder().build();
        Node document = parser.parse(markdown);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        String html = renderer.render(document);
        if(noStartEnd)
        {
            // Removes every paragraph tag, not just the outer pair.
            html = html.replace("<p>","");
            html = html.replace("</p>","");
        }
        return html;
    }

    /***
     *
     * @param markdown
     * @param color (Color of the <strong></strong> content)
     * @param noStartEnd boolean to <p></p>
     * @return The HTML
     */
    public String getHTMLFromMarkdown(String markdown, int color, boolean noStartEnd)
    {
        String colorStr = "";
        // The ARGB int is printed in hex and the first two digits are dropped. 0xFF3366CC gives
        // "#3366cc". With alpha 0 the hex is shorter: 0x003366CC gives "3366cc", then "#66cc".
        String strColor = Integer.toHexString(color);
        if(strColor.length() > 2)
        {
            colorStr = "#" + strColor.substring(2);
        }
        String html = getHTMLFromMarkdown(markdown, noStartEnd);
        // A colour of two hex digits or fewer leaves colorStr empty, so the HTML is returned
        // uncoloured.
        if(colorStr.length() > 0)
        {
            // Wraps each strong element in a font tag, the colour markup that Html.fromHtml
            // understands.
            html = html.replace("<strong>","<strong><font color = '" + colorStr + "'>");
            html = html.replace("</strong>","</font></strong>");
        }
        return html;
    }

    /***
     *
     * @param markdown
     * @param color (Color of the <strong></strong> content)
     * @return The HTML
     */
    public String getHTMLFromMarkdown(String markdown, int color)
    {
        return getHTMLFromMarkdown(markdown, color, false);
    }

    /***
     *
     * @param context
     * @param markdownResource
     * @param noStartEnd boolean to <p></p>
     * @return The HTML
     */
    public String getHTMLFromMarkdown(Context context, int markdownResource, boolean noStartEnd)
    {
        // The resource overloads read the string with Context.getString and then delegate to the
        // String versions.
        return getHTMLFromMarkdown(context.getString(markdownResource), noStartEnd);
    }

    /***
     *
     * @param context
     * @param markdownResource
     * @return The HTML
     */
    public String getHTMLFromMarkdown(Context context, int markdownResource)
    {
        return getHTMLFromMarkdown(context.getString(markdownResource), false);
    }

    /***
     *
     * @param context
     * @param markdownResource
     * @param color (Color of the <strong></strong> content)
     * @param noStartEnd boolean to <p></p>
     * @return The HTML
     */
    public String getHTMLFromMarkdown(Context context, int markdownResource, int color, boolean noStartEnd)
    {
        return getHTMLFromMarkdown(context.getString(markdownResource), color, noStartEnd);
    }

    /***
     *
     * @param context
     * @param markdownResource
     * @param color (Color of the <strong></strong> content)
     * @return The HTML
     */
    public String getHTMLFromMarkdown(Context context, int markdownResource, int color)
    {
        return getHTMLFromMarkdown(context.getString(markdownResource), color, false);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdown
     * @param noStartEnd boolean to <p></p>
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, String markdown, boolean noStartEnd)
    {
        // The Spanned overloads go through HtmlUtils.fromHtml, so its entity decoding also applies
        // to the rendered HTML.
        return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(markdown, noStartEnd));
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdown
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, String markdown)
    {
        return getSpannable(context,  markdown, false);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdown
     * @param color (Color of the <strong></strong> content)
     * @param noStartEnd boolean to <p></p>
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, String markdown, int color, boolean noStartEnd)
    {
        return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(markdown, color, noStartEnd));
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdown
     * @param color (Color of the <strong></strong> content)
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, String markdown, int color)
    {
        return getSpannable(context, markdown, color, false);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdownResource
     * @param noStartEnd boolean to <p></p>
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, int markdownResource, boolean noStartEnd)
    {
        return getSpannable(context,  context.getString(markdownResource), noStartEnd);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdownResource
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, int markdownResource)
    {
        return getSpannable(context, markdownResource, false);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdownResource
     * @param color (Color of the <strong></strong> content)
     * @param noStartEnd boolean to <p></p>
     * @return The Spannable
     */
    public Spanned getSpannable(Context context, int markdownResource, int color, boolean noStartEnd)
    {
        return getSpannable(context,  context.getString(markdownResource), color, noStartEnd);
    }

    /***
     * Use the @see com.fenvilix.common.utils.HtmlUtils to convert to spannable
     * @param context
     * @param markdownResource
     * @param color
     * @return The spannable
     */
    public Spanned getSpannable(Context context, int markdownResource, int color)
    {
        return getSpannable(context, markdownResource, color,false);
    }

}
