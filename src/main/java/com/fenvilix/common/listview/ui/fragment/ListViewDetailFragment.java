/*
 * Detail view for one list item: it inflates the detail layout and, once that view exists, hands
 * the item from its arguments, together with this fragment, to ListItemLoader.loadMessage.
 */
package com.fenvilix.common.listview.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.common.listview.utils.ListItemLoader;
import com.fenvilix.framework.hub.data.ListViewItem;

public class ListViewDetailFragment extends Fragment {

    public static final String ARG_ITEM_ID = "listItem";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView, so the layout is in place when the loader
        // receives this fragment. Arguments without an item leave the view as inflated.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            ListViewItem item = (ListViewItem) getArguments().getSerializable(ARG_ITEM_ID);
            ListItemLoader loader = new ListItemLoader();
            loader.loadMessage(item, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_detail_fragment, container, false);
        return rootView;
    }
}
