/*
 * Read-only view of a running Instance: each getter reads the instance at call time, so the values
 * follow the player's position and parts as they change.
 */
package com.fenvilix.framework.player.data;

import com.fenvilix.framework.player.Instance;

import java.util.List;

public class PlayStats {
	private final Instance instance;
	
	public PlayStats(Instance instance) {
		this.instance = instance;
	}
	
	public int getCurrentPosition() {
		return instance.position;
	}
	
	public int getTotalParts() {
		return instance.size();
	}
	
	public List<Part> getParts(){
		return instance.getParts();
	}

	public String getPlayName() {
		return instance.getScreenName();
	}
}
