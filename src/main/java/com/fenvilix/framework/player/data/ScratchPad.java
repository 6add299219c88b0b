/*
 * Serializable string-keyed store of arbitrary values, with chaining putItem/removeItem wrappers
 * over put/removeKey and a typed get that casts to whatever type the caller expects.
 */
package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.HashMap;

public class ScratchPad implements Serializable {
    protected HashMap<String, Object> scratchPad;

    public ScratchPad() {
        scratchPad = new HashMap<String, Object>();
    }
    
    public <T> ScratchPad putItem(String key, T value) {
    	put(key, value);
    	return this;
    }
    
    public ScratchPad removeItem(String key) {
    	removeKey(key);
    	return this;
    }
    
    public <T> void put(String key, T value) {
        scratchPad.put(key, value);
    }
    
    /**
     * Returns null both for a missing key and for a key stored with a null value; containsKey
     * tells the two apart.
     */
    public <T> T get(String key) {
    	if (scratchPad.containsKey(key)) {
	    	try{
				@SuppressWarnings("unchecked")
				T returnValue = (T) scratchPad.get(key);
                return returnValue;
	    	}
	    	catch (ClassCastException e) {
	    		return null;
	    	}
    	}
    	else return null;
    }
    
    public void removeKey(String key) {
    	if (containsKey(key)) {
    		scratchPad.remove(key);
    	}
    }
    
    public boolean containsKey(String key){
        return scratchPad.containsKey(key);
    }

    @Override
    @SuppressWarnings("unchecked")
	public HashMap<String, Object> clone(){
        // Returns a shallow copy of the map, not a ScratchPad, so the stored values themselves are
        // shared.
        return (HashMap<String, Object>) scratchPad.clone();
    }
}
