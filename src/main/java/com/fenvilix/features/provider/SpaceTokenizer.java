/*
 * Splits the provider field's text at spaces for MultiAutoCompleteTextView, so each word is
 * completed separately. For example, with "ab cd" and the cursor at 5, findTokenStart goes back to
 * 3, just after the space. With the cursor at 0, findTokenEnd stops at 2, the next space.
 * terminateToken returns the chosen text followed by one space. For Spanned input it copies the
 * spans over to a SpannableString so styling is kept.
 */
package com.fenvilix.features.provider;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        // Skips leading spaces so the token never starts on a space, even when the cursor sits
        // just after several of them.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        // With no space after the cursor, the token runs to the end of the text.
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        // Steps back over trailing spaces before the check below.
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
