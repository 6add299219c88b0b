/*
 * An override option tied to an item id, with text, type and colour id.
 */
package com.fenvilix.healthchecker.session.types;

public class OverrideChoice {
	public int colorId;
	public String itemId;
	public String text;
	public String type;
}
