/*
 * Gives features a default IFeature implementation: launch and exec do nothing and return false,
 * the page content getters return null, and the feature counts as enabled with no permissions or
 * attributes. Scenes are IPlay objects kept in a map keyed by the upper-cased target, so setScene,
 * setSceneIfNotPresent and getScene match targets regardless of case. Name and description both
 * fall back to getPageTitle, which is null unless a subclass overrides it.
 */
package com.fenvilix.framework.hub;

import android.content.Context;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base Class for all our features.
 */
public abstract class FeatureBase implements IFeature {

    protected Context context;
    protected ISettings settingsAdapter;
    private HashMap<String, IPlay> plays;

    public FeatureBase(final Context context) {

        // The application context is stored so that the context kept here outlives any single
        // activity; the settings adapter gets the context exactly as passed.
        this.context = context.getApplicationContext();
        this.settingsAdapter = new SettingsAdapter(context);
        this.plays = new HashMap<String, IPlay>();
    }



    @Override
    public boolean launch(String... params) {

        return false;
    }

    @Override
    public boolean exec(final String target, final Object value) {

        return false;
    }

    @Override
    public Play getScene(final String target)
    {
        final String upper = target.toUpperCase();

        if (plays.containsKey(upper))
        {
            // Returns whatever the stored IPlay's getPlay gives for the application context, and
            // null for an unknown target. Example: after setScene("home", p), getScene("Home")
            // looks up "HOME" and returns p.getPlay(context).
            return plays.get(upper).getPlay(context);
        }
        return null;
    }

    @Override
    public void setScene(final String target, final IPlay play)
    {
        // Replaces any play already stored for the same target, whatever its case.
        plays.put(target.toUpperCase(), play);
    }

    public void setSceneIfNotPresent(final String target, final IPlay play)
    {
        final String upper = target.toUpperCase();
        // Keeps the first play registered for a target, so a later default does not override one
        // set earlier.
        if (plays.containsKey(upper) == false)
        {
            plays.put(upper, play);
        }
    }
    @Override
    public String getName() {

        return this.getPageTitle();
    }


    @Override
    public String getDescription() {

        return this.getPageTitle();
    }

    @Override
    public int getImage() {
        return R.drawable.ic_launcher;
    }

    @Override
    public String getPageTitle()
    {
        return null;
    }

    @Override
    public List<ICardView> getCards() {
        return null;
    }

    @Override
    public List<ICardView> getSummaryCards() {
        return null;
    }

    @Override
    public List<ListViewItem> getFeatureHelp() {
        return null;
    }

    @Override
    public ArrayList<Setting> getFeatureSettings()
    {
        return null;
    }

    @Override
    public List<DrawerItem> getDrawerItems()
    {
        return null;
    }

    @Override
    public boolean enabled() {
        return true;
    }

    @Override
    public UserPermission[] getUserPermissions() {
        // Empty arrays rather than null, so callers can iterate the result without a null check.
        return new UserPermission[] {};
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[] {};
    }

    @Override
    public void setOverflowMenuItems(final Menu contextMenuItems) {
    }
}
