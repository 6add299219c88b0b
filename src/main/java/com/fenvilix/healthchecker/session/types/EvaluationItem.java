/*
 * A serializable record of one evaluation entry whose identity is its id and type alone, so items
 * that differ only in state or text are equal in sets and maps.
 */
package com.fenvilix.healthchecker.session.types;

import java.io.Serializable;

public class EvaluationItem implements Serializable {
	private static final long serialVersionUID = 240667580429938883L;
	
	public String id;
	public String title;
	public String summary;
	public String text;
	public boolean isCondition;
	public String state = "INDETERMINATE";
	public boolean overridesShown;
	public boolean hasChevron;
	public String type = "BOOLEAN";
	public boolean showAsInProgress = false;
	
	@Override
	public int hashCode() {
		int hash = 17;
		// id and type must be non-null, or both hashCode and equals throw NullPointerException.
		hash = 31 * hash + this.id.hashCode();
		hash = 31 * hash + this.type.hashCode();
		return hash;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (!(obj instanceof EvaluationItem))
			return false;
		
		EvaluationItem other = (EvaluationItem)obj;
		if (other.id.equals(this.id) && other.type.equals(this.type))
			return true;
		
		return false;
	}
}
