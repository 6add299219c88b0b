package com.fenvilix.common.listview.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.framework.hub.data.ListViewItem;

/**
 * Shows a list item in the detail fragment's view: the item's url in a web view, or its title as
 * text when it has no url.
 */
public class ListItemLoader {

    /**
     * Uses the fragment's root view when it is a WebView; otherwise a WebView filling the root
     * layout is added to it. Must run after the fragment's view exists (onViewCreated).
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadMessage(ListViewItem item, ListViewDetailFragment fragment) {
        View root = fragment.getView();
        if (item == null || root == null) {
            return;
        }

        WebView webView;
        if (root instanceof WebView) {
            webView = (WebView) root;
        } else {
            webView = new WebView(root.getContext());
            ((ViewGroup) root).addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Links open inside the detail view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        if (!TextUtils.isEmpty(item.getUrl())) {
            webView.loadUrl(item.getUrl());
        } else {
            webView.loadDataWithBaseURL(null, TextUtils.htmlEncode(item.getTitle()), "text/html", "UTF-8", null);
        }
    }
}
