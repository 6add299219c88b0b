/*
 * Variant of IndicatorPlugin whose isDarkBackground returns true, so add passes true to
 * CircleIndicator.
 */
package com.fenvilix.framework.player.extensions.controls;

public class IndicatorPluginDarkBackground extends IndicatorPlugin {

    public IndicatorPluginDarkBackground() {
    }

    @Override
    public boolean isDarkBackground() {
        return true;
    }
}
