package com.fenvilix.framework.cardbuilder;

/**
 *
 * Evaluates a card against a condition. Callers provide their own
 * implementations of this interface.
 *
 */
public interface IEvaluate {
	/**
	 * Returns true when the card meets the condition.
	 */
	boolean evaluate(Card card);
}
