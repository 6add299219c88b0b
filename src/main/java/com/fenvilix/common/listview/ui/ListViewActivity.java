/*
 * Hosts the item list and, on layouts that include a detail container, a detail pane beside it. A
 * tapped leaf item either runs its own action, shows its detail in the pane, or opens
 * ListViewDetailActivity when there is no pane. Items with sublists never reach this activity,
 * because ListViewFragment drills into them itself. Back and the Up button first step the fragment
 * out of a sublist, and they only leave the screen when the fragment is already at the top level.
 */
package com.fenvilix.common.listview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.common.listview.ui.fragment.ListViewFragment;
import com.fenvilix.framework.hub.BaseActivity;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.mikepenz.iconics.IconicsDrawable;

public class ListViewActivity extends BaseActivity implements ListViewFragment.Callbacks {

    public static final String ARG_LIST_TITLE = "listTitle";
    public static final String ARG_LIST_ITEMS_ID = "listItems";
    /**
     * Set when the layout includes the detail container; it decides whether details go to the pane
     * or to a separate activity.
     */
    private boolean twoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconicsDrawable(getApplicationContext(), getApplicationContext().getString(R.string.actionbar_icon))
                            .colorRes(R.color.action_bar_icon_color)
                            .sizeDp(24)
                            .paddingDp(4));
        }
        ListViewFragment listview = ((ListViewFragment)getSupportFragmentManager().findFragmentById(R.id.listview_list));
        // Turns row checking off, so tapped rows are not left checked.
        listview.setActivateOnItemClick(false);

        if (findViewById(R.id.listview_detail_container) != null) {
            twoPane = true;
        }
    }

    @Override
    public void onItemSelected(ListViewItem item) {
        // Items that carry an action are treated as commands. The tap is logged as a button press
        // and the action runs with this activity, with no detail shown.
        if (item.getExecute() != null) {
            AnalyticsTracker.sendAnalyticsEvent(this,
                    AnalyticsTracker.EventAction.BUTTON_PRESS,
                    item.getTitle() + " " + getString(R.string.hub__list_view_item_clicked));
            item.getExecute().execute(this);
            return;
        }
        
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ListViewDetailFragment.ARG_ITEM_ID, item);
            ListViewDetailFragment fragment = new ListViewDetailFragment();
            fragment.setArguments(arguments);
            // Replacing rather than adding keeps a single detail fragment in the pane however many
            // items are tapped.
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.listview_detail_container, fragment)
                    .commit();
        } else {
            Intent detailIntent = new Intent(this, ListViewDetailActivity.class);
            detailIntent.putExtra(ListViewDetailFragment.ARG_ITEM_ID, item);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if(handleBackNavigation()){
                return true;
            }else {
                // At the top level Up closes the screen, and control then still falls through to
                // the superclass handler.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean handleBackNavigation(){
        ListViewFragment listViewFragment = (ListViewFragment)getSupportFragmentManager().findFragmentById(R.id.listview_list);
        if (!listViewFragment.isTopLevel()) {
            listViewFragment.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(!handleBackNavigation()) {
            super.onBackPressed();
        }
    }
}
