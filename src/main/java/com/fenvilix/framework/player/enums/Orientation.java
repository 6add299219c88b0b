/*
 * Screen orientation options: a default, two fixed orientations, and rotation.
 */
package com.fenvilix.framework.player.enums;

import java.io.Serializable;

public enum Orientation implements Serializable {
    Default,
    Portrait,
    Landscape,
    Rotate
}
