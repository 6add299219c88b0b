/*
 * Serializable bundle of a screen name, a Config and an ordered list of Parts; hasParts reports
 * whether that list is non-empty, which needs parts to be set.
 */
package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Play implements Serializable {
    String screenName;
    Config config = new Config();
    ArrayList<Part> parts;

    public String getScreenName() {
        return screenName;
    }

    public ArrayList<Part> getParts() {
        return parts;
    }

    public Config getConfig() {
        return config;
    }

    public boolean hasParts(){
        return parts.size() > 0;
    }
}
