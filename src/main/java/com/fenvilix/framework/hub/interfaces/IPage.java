package com.fenvilix.framework.hub.interfaces;

import android.view.Menu;

import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* Provides main screen items: page title, description and drawer items */
public interface IPage extends Serializable {

    /* Retrieves String page title for title bar */
    String getPageTitle();

    /**
     * Name shown for this page's feature.
     */
    String getName();

    /**
     * Description text shown for this page's feature.
     */
    String getDescription();

    /**
     * Resource id of the image shown for this page's feature.
     */
    int getImage();

    /**
     * Settings this feature exposes to the user.
     */
    ArrayList<Setting> getFeatureSettings();

    /**
     * Cards shown on the feature's own page.
     */
    List<ICardView> getCards();

    /**
     * Cards shown when the feature appears in summary form.
     */
    List<ICardView> getSummaryCards();

    /* Returns list of drawer items to display in drawer */
    List<DrawerItem> getDrawerItems();

    /**
     * Help entries listed for this feature.
     */
    List<ListViewItem> getFeatureHelp();

    /**
     * Lets the feature add its own entries to the overflow menu.
     */
    void setOverflowMenuItems(Menu menu);
}
