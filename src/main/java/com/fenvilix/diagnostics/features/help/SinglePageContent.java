/*
 * Help entry that opens a single page. getContent builds a list item from a title resource and a
 * translated path resource, then starts the list-view detail activity with it under the "listItem"
 * extra. Both resource ids are fixed at construction.
 */
package com.fenvilix.diagnostics.features.help;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.listview.ui.ListViewDetailActivity;
import com.fenvilix.framework.hub.data.ListViewItem;

public class SinglePageContent extends AboutContent {
    private int titleResourceId;
    private int pathResourceId;
    public SinglePageContent(Context context, int titleResourceId, int pathResourceId) {
        super(context);
        this.titleResourceId = titleResourceId;
        this.pathResourceId = pathResourceId;
    }

    @Override
    public void getContent() {
        ListViewItem listViewItem = ListViewItem.Builder
                .listViewItem(res(titleResourceId))
                .url(getTranslation(pathResourceId));

        Intent intent = new Intent(context, ListViewDetailActivity.class);
        intent.putExtra("listItem", listViewItem);
        context.startActivity(intent);
    }
}
