/*
 * Keeps a process-wide cache of Typefaces loaded from the assets "fonts/" folder and applies
 * cached fonts across a view tree. getFonts keys entries by file name, addFont by a caller-chosen
 * id, and getFont only reads. updateView walks a hierarchy and gives each TextView the "BOLD"
 * entry if its current typeface is bold, otherwise "NORMAL".
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

	/**
	 * Static and shared by all callers for the life of the process; no entry is ever removed.
	 */
	private static Map<String, Typeface> fontCache = new HashMap<>();

	public static Typeface getFonts(Context context, String name) {
		Typeface font = fontCache.get(name);
		// Only the first request for a name reads the asset; later calls return the same Typeface.
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + name);
			fontCache.put(name, font);
		}

		return font;
	}
	
	public static Typeface addFont(Context context, String id, String name){
		Typeface font = fontCache.get(id);
		// If the id is already cached, the name argument is ignored and the cached font is
		// returned.
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + name);
			fontCache.put(id, font);
		}
		return font;
	}
	public static Typeface getFont(String id) {
		return fontCache.get(id);
	}

	public static void updateView(View view) {

		// With an empty cache, no font could be found, so the traversal is skipped.
		if (view == null || fontCache.isEmpty()) {
			return;
		}

		applyFontsToTree(view);
	}

	/**
	 * Traverse through child components of parent view and assign font to new
	 * component.
	 * 
	 * @param view
	 *            - root view.
	 */
	private static void applyFontsToTree(View view) {
		if (view instanceof ViewGroup) {

			ViewGroup vg = (ViewGroup) view;

			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child instanceof ViewGroup) {
					applyFontsToTree(child);
				} else {
					applyFontToView(child);
				}
			}
		} else {
			applyFontToView(view);
		}
	}

	/**
	 * Apply font to Text view component.
	 * 
	 * @param view
	 *            - TextView
	 */
	private static void applyFontToView(View view) {
		if (!(view instanceof TextView)) {
			return;
		}

		TextView textView = (TextView) view;

    	Typeface appliedFont;

    	// A null typeface is treated as normal weight.
    	if (textView.getTypeface() != null
				&& textView.getTypeface().isBold()) {
			appliedFont = getFont("BOLD");
		} else {
			appliedFont = getFont("NORMAL");
		}

		// If the chosen key was never added, the view keeps its current typeface.
		if (appliedFont != null) {
			textView.setTypeface(appliedFont);
		}
	}

}
