/*
 * Collects player Part objects and a few settings, then turns them into a Play through the
 * framework PlayBuilder. The add, title and startAt calls can come in any order before build.
 * build copies the parts in the order they were added and keeps as many offscreen pages as there
 * are parts. It also turns off cancel on back press and applies the start part only when that name
 * matches an added part.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Builder for ConditionPlay's
 */
public class ConditionPlayBuilder {
	/* CLASS FIELDS */
	private List<Part> parts;
	private Context context;
	String title = "";
	String startAtPart = "";

	public ConditionPlayBuilder(Context context) {
		this.context = context.getApplicationContext();
		parts = new ArrayList<>();
	}

	/**
	 * Null parts are skipped silently, so a caller can pass a Part builder's null result straight
	 * in; each accepted part gets a back button on its action bar.
	 */
	public ConditionPlayBuilder add(Part part) {
		if (part != null) {
			part.actionBarBack(true);
			parts.add(part);
		}

		return this;
	}

	public ConditionPlayBuilder title(String title) {
		this.title = title;
		return this;
	}

	public ConditionPlayBuilder startAt(String startAtPart) {
		this.startAtPart = startAtPart;
		return this;
	}

	public Play build() {
		// Builds with null passed to addEvent, so no completion event class is given.
		return build(null);
	}

	public Play build(Class<? extends ICompleteEvent> EventClass) {
		PlayBuilder builder = new PlayBuilder();

		// Add all the parts
		for (int i = 0; i < parts.size(); i++) {
			builder.addPart(parts.get(i));
		}

		// The offscreen page count equals the number of parts, so with three parts all three pages
		// stay loaded while the user swipes between them.
		builder.offScreenPages(parts.size()).actionBarColorRes(R.color.action_bar_background).cancelOnBackPressed(false)
				.title(title).addEvent(EventClass);

		// An empty start name, or one naming no added part, leaves the play at its default first
		// part instead of failing.
		if (!TextUtils.isEmpty(startAtPart) && builder.getPart(startAtPart) != null)
			builder.startAt(startAtPart);

		return builder.build();
	}
}
