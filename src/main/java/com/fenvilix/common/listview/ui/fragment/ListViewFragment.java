/*
 * Shows a nested menu of ListViewItem rows read from the host activity's intent and lets the user
 * drill into sublists in place. Tapping a row that has a sublist swaps the adapter contents to
 * that sublist and pushes the row's position onto backStack. Tapping a leaf reports it to the host
 * through Callbacks, which the host activity must implement. goBack rebuilds the parent level by
 * replaying backStack from the root list. The adapter works on a copy of the root list, so
 * switching levels never changes items.
 */
package com.fenvilix.common.listview.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.framework.hub.data.ListViewItem;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragment extends ListFragment {

    /**
     * Points at a no-op implementation whenever the fragment is detached, so a late click never
     * reaches a departed activity.
     */
    private Callbacks callbacks = emptyCallbacks;
    List<ListViewItem> items;
    /**
     * Positions tapped at each nesting level, from the root down. Its size is the current depth,
     * and zero means the root list is shown.
     */
    List<Integer> backStack = new ArrayList<>();

    public interface Callbacks {
        public void onItemSelected(ListViewItem item);
    }

    private static Callbacks emptyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(ListViewItem id) {
        }
    };

    /**
     * Row currently shown as checked, or INVALID_POSITION; it is saved across recreation under
     * activated_position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    public ListViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The root list and title are read once from the intent extras, before the adapter is
        // built from the list below.
        if(items == null) {
            String title = (String) getActivity().getIntent().getSerializableExtra(ListViewActivity.ARG_LIST_TITLE);
            getActivity().setTitle(title);
            items = (List<ListViewItem>) getActivity().getIntent().getSerializableExtra(ListViewActivity.ARG_LIST_ITEMS_ID);
        }

        super.onCreate(savedInstanceState);

        setListAdapter(new ListViewAdapter(items));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = emptyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        selectItem(position);
    }

    public void selectItem(int position) {
        // Out-of-range positions are ignored, so callers may pass any index.
        if (position < 0 || position >= getListAdapter().getCount()) {
            return;
        }
        View detailViewContainer = getActivity().findViewById(R.id.listview_detail_container);
        ListViewItem item = (ListViewItem) getListAdapter().getItem(position);
        if (item.getSubList() != null) {
            getActivity().setTitle(item.getTitle());
            // Clearing the check before the rows change keeps the highlight from landing on an
            // unrelated row of the sublist.
            setActivatedPosition(ListView.INVALID_POSITION);
            if (detailViewContainer != null) {
                detailViewContainer.setVisibility(View.INVISIBLE);
            }

            // The tapped position is pushed so goBack can rebuild this sublist's parent and
            // re-highlight the row.
            backStack.add(position);
            ListViewAdapter listViewAdapter = (ListViewAdapter) getListAdapter();
            listViewAdapter.clear();
            for (ListViewItem subItem : item.getSubList()) {
                listViewAdapter.add(subItem);
            }
            listViewAdapter.notifyDataSetChanged();
        } else {
            if(detailViewContainer != null) {
                detailViewContainer.setVisibility(View.VISIBLE);
            }
            callbacks.onItemSelected(item);
        }
    }

    public void goBack(){
        if(backStack.size() > 0){
            List<ListViewItem> newList = items;
            // Follows every recorded position except the last to reach the list that contained the
            // current sublist. For example, with backStack [2, 0] only index 2 is followed, giving
            // items.get(2).getSubList(). Row 0 of that list is then checked and the stack becomes
            // [2].
            for(int x = 0; x < backStack.size() -1 ; x++){
                int idx = backStack.get(x);
                newList = newList.get(idx).getSubList();
            }
            ListViewAdapter listViewAdapter = (ListViewAdapter) getListAdapter();
            listViewAdapter.clear();
            for (ListViewItem subItem : newList) {
                listViewAdapter.add(subItem);
            }
            listViewAdapter.notifyDataSetChanged();
            int stackIdx = backStack.size() - 1;
            setActivatedPosition(backStack.get(stackIdx));
            backStack.remove(stackIdx);
        }
    }

    public boolean isTopLevel(){
        return backStack.size() == 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // For INVALID_POSITION there is no row to check, so the previously checked row is
            // unchecked instead.
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }


    class ListViewAdapter extends ArrayAdapter<ListViewItem> {
        public ListViewAdapter(List<ListViewItem> items) {
            // Copies the list, so clear and add in selectItem and goBack act on the copy and leave
            // the root items intact for goBack to walk.
            super(ListViewFragment.this.getActivity(), R.layout.listview_item, android.R.id.text1, new ArrayList<>(items));
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and text rows cannot be clicked.
            return !(getItem(position)).isHeader() && !(getItem(position)).isText();
        }

        @Override
        public int getItemViewType(int position) {
            // the last row gets its own view type
            return position != getCount() - 1 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // A new row is inflated on every call; convertView is not used. The layout is chosen
            // by item kind: listview_item_centre for text rows, listview_header for headers, and
            // listview_item otherwise.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            ListViewItem item = getItem(position);
            if(item.isText()){
                view = inflater.inflate(R.layout.listview_item_centre, null);
            } else if (item.isHeader()) {
                view = inflater.inflate(R.layout.listview_header, null);
            } else {

                view = inflater.inflate(R.layout.listview_item, null);
            }
            // Layouts without a text1 view are left without a title.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            if(textView != null) {
                textView.setText(item.getTitle());
            }

            return view;
        }
    }
}
