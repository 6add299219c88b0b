/*
 * Abstract hub feature for the home tab. Its id is the shared ID "Home", its page title comes from
 * a string resource, and launching it runs the dashboard player and reports success. It also
 * supplies the navigation drawer: Home, Settings, a support help entry from HelpContent, and
 * About, each built through DrawerItem.Builder with a command that acts on the context it is
 * executed with. It offers no cards and leaves initialise and shutDown empty for subclasses.
 */
package com.fenvilix.features.base;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public abstract class HomeFeatureBase extends FeatureBase {

    /**
     * getFeatureId reads this field on every call, so the reported id follows its current value.
     */
    public static String ID = "Home";

    public HomeFeatureBase(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.hub__home_tab);
    }

    @Override
    public boolean launch(String... data) {
        // The data arguments are ignored; the method always returns true after starting the
        // dashboard.
        DashBoardPlayer.run(context);
        return true;
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_home), GoogleMaterial.Icon.gmd_home)
                        .run(new ICommand() {
                            @Override
                            public void execute(Context context) {
                                // The command's own context parameter shadows the feature's
                                // context; when that context is a player, it is stopped before the
                                // hub goes home.
                                if (context instanceof IPlayer)
                                    ((IPlayer) context).stop();
                                Hub.getInstance(context).goHome();
                            }
                        }))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__settings), GoogleMaterial.Icon.gmd_settings).run(new ICommand() {
                    @Override
                    public void execute(Context context) {
                        // Settings are opened from the context the drawer command runs in, not the
                        // feature's stored context.
                        new SettingsHelper().launch(context);
                    }
                }))
                .add(HelpContent.getSupportHelp(context))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_about), GoogleMaterial.Icon.gmd_info).run(new ICommand() {
                    @Override
                    public void execute(Context context) {
                        // The About entry only calls getContent on a new AboutContent; its return
                        // value is not used here.
                        new AboutContent(context).getContent();
                    }
                })).build();
    }

    @Override
    public List<ICardView> getCards(){
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public void initialise() {

    }

    @Override
    public void shutDown() {

    }
}
