/*
 * Defines the home feature's priority launch feature and its navigation drawer. The priority
 * feature is looked up by name, while getDrawerItems builds a new list on each call from a fixed
 * sequence: home, how it works, support help, about, settings, legal, a tag code label and value,
 * and an app version entry. Most entries wrap an ICommand that starts a play in PlayerActivity or
 * another screen when tapped, and the version entry opens a configuration info screen.
 */
package com.fenvilix.core.home.feature;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.core.multidevice.features.health.ui.ConfigInfoFragment;
import com.fenvilix.diagnostics.features.help.SinglePageContent;
import com.fenvilix.diagnostics.features.registration.plays.scenes.HowItWorksScene;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;

import java.util.List;

public class Home extends MultiDeviceHomeFeature
{
    public Home(Context context)
    {
        super(context);
    }

    /**
     * Only delegates to the parent initialisation.
     */
    @Override
    public void initialise()
    {
        super.initialise();
    }

    /**
     * The lookup key is the string form of ConfigFeature.FaultCheck.
     */
    @Override
    protected IFeature getPriorityLaunchFeature()
    {
        return FeatureCollection.getInstance(context).getFeature(ConfigFeature.FaultCheck.toString());
    }

    /**
     * Labels are resolved with the feature's own context when the list is built, while each
     * command uses the context passed to execute when it runs.
     */
    @Override
    public List<DrawerItem> getDrawerItems()
    {
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.hub__home_tab), com.fenvilix.faultcheck.generic.R.drawable.home_icon).run(new ICommand()
                {
                    // The home entry's command has an empty body, so selecting it runs no action
                    // from this class.
                    @Override
                    public void execute(Context context) { }
                }))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__how_it_works), com.fenvilix.faultcheck.generic.R.drawable.howitworks_icon).run(new ICommand()
                {
                    @Override
                    public void execute(Context context)
                    {
                        // A new HowItWorksScene is created on every tap, so its play is built
                        // afresh each time.
                        PlayerActivity.run(context, new HowItWorksScene().getPlay(context));
                    }
                }))
                .add(HelpContent.getSupportHelp(context, com.fenvilix.faultcheck.generic.R.drawable.support_icon))
                .add(DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.common__about), com.fenvilix.faultcheck.generic.R.drawable.nav_info_icon).run(new ICommand()
                {
                    @Override
                    public void execute(Context context)
                    {
                        // The about page opens as a single web view part with a close button and
                        // no page transition.
                        Play play = PlayBuilder.Builder()
                                .addPart(PartBuilder.Builder()
                                        .fragment(WebViewFragment.class, "BrightStar/AboutCompany")
                                        .param("URL", "https://www.company.example/about/")
                                        .actionBarClose(true)
                                        .transition(PagerTransition.None)
                                        .build())
                                .build();

                        PlayerActivity.run(context, play);
                    }
                }))
                .add(DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.common__settings), com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_settings).run(new ICommand()
                {
                    @Override
                    public void execute(Context context) { new com.fenvilix.common.settings.SettingsHelper().launch(context); }
                }))
                .add(DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.hub__about_legal), com.fenvilix.faultcheck.generic.R.drawable.legal_gavel).run(new ICommand()
                {
                    @Override
                    public void execute(Context context) {

                        // The legal page uses hub__about_legal as its title and common__path_eula
                        // as the content path.
                        new SinglePageContent(context, com.fenvilix.healthchecker.R.string.hub__about_legal, com.fenvilix.healthchecker.R.string.common__path_eula).getContent();
                    }
                }))
                .add(DrawerItem.Builder.drawerItem("Tagcode:"))
                .add(DrawerItem.Builder.drawerItem(Hub.getSettings(context).getTagCode()))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__app_version) + " 1.4").run(new ICommand()
                {
                    @Override
                    public void execute(Context context)
                    {
                        // getConfigScreenPlay builds a new play on every call, so the null check
                        // and the run use two separate play objects.
                        if (getConfigScreenPlay(context) != null)
                        {
                            PlayerActivity.run(context, getConfigScreenPlay(context));
                        }
                    }
                }))
                .build();
    }

    /**
     * Builds a one-part play showing ConfigInfoFragment in portrait, with a back button in the
     * action bar and no page transition.
     */
    private Play getConfigScreenPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        playBuilder.addPart(PartBuilder.Builder()
                .fragment(ConfigInfoFragment.class, "FaultCheck/ConfigurationInfoScreen")
                .title(context.getString(R.string.common__app_configuration_title))
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None).build());

        return playBuilder.build();
    }
}
