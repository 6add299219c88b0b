/*
 * Shows one item's detail full screen when the list has no detail pane. It takes the item from the
 * launching intent, titles the action bar with it and hosts a ListViewDetailFragment for it, and
 * the Up button behaves like Back.
 */
package com.fenvilix.common.listview.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.mikepenz.iconics.IconicsDrawable;

public class ListViewDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconicsDrawable(getApplicationContext(), getApplicationContext().getString(R.string.actionbar_icon))
                            .colorRes(R.color.action_bar_icon_color)
                            .sizeDp(24)
                            .paddingDp(4));
        }

        // Runs only on first creation. After recreation the fragment manager restores the earlier
        // fragment, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            ListViewItem item = (ListViewItem) getIntent().getSerializableExtra(ListViewDetailFragment.ARG_ITEM_ID);
            getSupportActionBar().setTitle(item.getTitle());
            // The item is passed on under the same key the fragment reads in onViewCreated.
            arguments.putSerializable(ListViewDetailFragment.ARG_ITEM_ID, item);
            ListViewDetailFragment fragment = new ListViewDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.listview_detail_container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Going through onBackPressed instead of finishing directly keeps Up and Back
            // identical.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
