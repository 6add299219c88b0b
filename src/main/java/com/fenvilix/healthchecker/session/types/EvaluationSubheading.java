/*
 * A titled group of evaluation items, with a flag for showing them.
 */
package com.fenvilix.healthchecker.session.types;

import java.util.ArrayList;

public class EvaluationSubheading {
	public String title;
	public boolean itemsShown;
	public ArrayList<EvaluationItem> items;
}
