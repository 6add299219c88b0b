/*
 * Builds and launches the player screen that hosts the settings fragment. Each launch and getPlay
 * overload ends in the three-argument getPlay. The shorter overloads fill in a null feature key
 * and the localized settings title. The result is a Play holding one part list with a single
 * SettingsCompatFragment part and no page transition.
 */
package com.fenvilix.common.settings;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

public class SettingsHelper{
    public SettingsHelper(){}

    public void launch(Context context){
        PlayerActivity.run(context, getPlay(context));
    }

    public void launch(Context context, String featureKey){
        PlayerActivity.run(context, getPlay(context,featureKey));
    }

    public Play getPlay(Context context){
        // A null feature key opens the settings screen unfiltered and keeps the screen name at
        // plain "Settings".
        return getPlay(context, null);
    }

    public Play getPlay(Context context, String featureKey){
        return getPlay(context, featureKey, context.getString(R.string.common__settings));
    }
    /**
     * The feature key reaches the fragment as the FEATURE_KEY parameter and also extends the
     * screen name. For example, key "audio" gives "Settings/audio", while null or empty gives just
     * "Settings".
     */
    public Play getPlay(Context context, String featureKey, String title){
        return new PlayBuilder().addParts(
                    PartListBuilder.Builder()
                    .add(  PartBuilder.Builder()
                                .add(SettingsCompatFragment.class)
                                .transition(PagerTransition.None)
                                .title(title)
                                .param("FEATURE_KEY", featureKey)
                                .actionBarBack(true)
                            .build())
                    .build())
            .screenName("Settings"+(!TextUtils.isEmpty(featureKey)?"/"+featureKey : ""))
            .build();

    }
}
