/*
 * A preference group that acts as the header of one settings screen. Instead of a normal row it
 * creates a spacer and hides it when bound, and as a side effect it inflates a settings toolbar
 * into the window's content root. The toolbar's navigation button finds the screen by screenKey
 * when clicked. It first offers the back action to the first IPreferenceClose in that screen's
 * tree, and otherwise sends a back key to the screen's dialog.
 */
package com.fenvilix.common.settings.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;

public class ToolbarPreference extends PreferenceGroup {
    CharSequence title;
    String screenKey;

    public ToolbarPreference(Context context, String screenKey, CharSequence title) {
        super(context, null);
        this.screenKey = screenKey;
        this.title = title;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        setupToolbar(parent);

        View view = new View(getContext());
        int height = (int) getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // The spacer is the action bar height minus 2 dp in pixels. For example, if the dimension
        // resolves to 112 px and 2 dp is 4 px, the spacer is 108 px tall.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - DimensionUtils.toPx(getContext(), 2)));
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row view is hidden, so the spacer takes no space in the list. The toolbar inflated
        // into the window stays the visible header.
        view.setVisibility(View.GONE);
    }

    private void setupToolbar(ViewGroup container) {
        ViewGroup rootView = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
        // At most one toolbar is added per window. Once one exists, later row creations return
        // here, so the first title and click handler stay in use.
        if (rootView.findViewById(R.id.toolbar) != null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflate call returns the content root itself, and the
        // toolbar is then looked up inside it by id.
        View toolbarView = inflater.inflate(R.layout.settings_toolbar, rootView, true);
        int textColor = getContext().getResources().getColor(R.color.action_bar_text);
        int bgColor = getContext().getResources().getColor(R.color.action_bar_background);
        final Toolbar toolbar = (Toolbar) toolbarView.findViewById(R.id.toolbar);
        toolbar.setSaveEnabled(false);
        toolbar.setNavigationIcon(new IconicsDrawable(getContext(), getContext().getString(R.string.actionbar_icon))
                .colorRes(R.color.action_bar_icon_color)
                .sizeDp(24)
                .paddingDp(4));

        if(toolbar.getNavigationIcon() != null){
            // SRC_IN tinting repaints the navigation icon in the title text color, replacing the
            // color set through colorRes.
            toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        toolbar.setTitle(title);
        toolbar.setTitleTextColor(textColor);

        toolbar.setBackgroundColor(bgColor);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is looked up at click time, so the click does nothing until a screen
                // with screenKey exists and its dialog is open.
                PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference(screenKey);
                if (preferenceScreen != null && preferenceScreen.getDialog() != null){
                    if (!closeFirstClosable(preferenceScreen)) {
                        // The synthetic ACTION_DOWN back key goes through the dialog's key
                        // handling. In SettingsCompatFragment, that is the listener installed by
                        // updateDialog.
                        preferenceScreen.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                }
            }
        });

        // Fonts are updated in a runnable posted to the toolbar, so they are applied after the
        // current setup has finished.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                FontUtils.updateView(toolbar);
            }
        });
    }

    /**
     * Groups are searched in order; a group that does not consume the back press lets the
     * search continue with later siblings.
     */
    private boolean closeFirstClosable(PreferenceGroup preference){
        for(int i = 0; i < preference.getPreferenceCount(); i ++){
            Preference pref = preference.getPreference(i);
            if(pref instanceof IPreferenceClose){
                // The screen must exist here, because its getDialog() is called without a null
                // check.
                PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference(screenKey);
                // The first IPreferenceClose found ends the search with its own answer, even when
                // it declines.
                return ((IPreferenceClose) pref).close(preferenceScreen.getDialog());
            } else if (pref instanceof PreferenceGroup && closeFirstClosable((PreferenceGroup) pref)){
                return true;
            }
        }
        return false;
    }
}
