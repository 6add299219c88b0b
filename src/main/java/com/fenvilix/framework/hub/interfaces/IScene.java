package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * Supplies the scenes that the player uses to present a feature.
 */
public interface IScene {

    /**
     * Implementation should check / retrieve the settings object for this scene. This scene is
     * is then used by the player to present this feature's scene.
     *
     * @param sceneName name of a scene object
     * @return Initialized scene if found. <code>null</code> if not.
     */
    Play getScene(String sceneName);

    /**
     * Registers or replaces the scene stored under the given name.
     */
    void setScene(String sceneName, IPlay scene);
}
