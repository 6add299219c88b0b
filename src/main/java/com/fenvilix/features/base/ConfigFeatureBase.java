package com.fenvilix.features.base;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.FeatureBase;

/**
 * Base class for features whose state comes from the configuration.
 */
public abstract  class ConfigFeatureBase  extends FeatureBase {


     public ConfigFeatureBase(Context context) {
          super(context);
     }

     /**
      * Subclasses that override initialise() without calling super skip initEnabled().
      */
     @Override
     public void initialise() {
          initEnabled();
     }

     /**
      * This does nothing by default. Subclasses override it to run their setup from initialise().
      */
     @Deprecated
     /**
      * Legacy name
      */
     protected void initEnabled() {
          }
     @Override
     public boolean enabled() {
          return hasState(ConfigFeatureState.ENABLED);
     }

     /**
      * Tells whether the configured state of this feature is the given state.
      */
     public boolean hasState(ConfigFeatureState state) {
          // The state is read from the settings on every call, so a change in configuration shows
          // up without re-initialising the feature.
          return getState(getConfigFeature()) == state;
     }

     /**
      * Reflect the state of the config feature
      */
     protected ConfigFeatureState getState(ConfigFeature feature) {

          // got to look up the state in configuration.

          return settingsAdapter.getFeatureState(feature);

     }

     /**
      * Names the configuration entry that decides this feature's state; it must not be null.
      */
     protected abstract ConfigFeature getConfigFeature();

}
