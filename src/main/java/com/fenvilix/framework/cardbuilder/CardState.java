package com.fenvilix.framework.cardbuilder;

import java.io.Serializable;

/**
 * Serializable card state, Ready by default.
 */
public class CardState implements Serializable {
	public State state;

	public CardState() {
		this.state = State.Ready;
	}

	public CardState(State state) {
		this.state = state;
	}

	public enum State {
		Ready,
		Used
	}
}
