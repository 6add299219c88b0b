/*
 * Routes link clicks from a WebView and shows or hides a progress bar around page loads. When
 * built with external set to false, navigation stays inside the WebView. When it is true, each
 * link is handed to other apps through view intents, and market links first try to launch the
 * named package directly. onPageStarted shows and onPageFinished hides a ProgressBar found by id
 * in the WebView's root view, and load errors show a short toast.
 */
package com.fenvilix.framework.player.components.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvilix.R;

public class WebClient extends WebViewClient {

    /**
     * Bound to the looper of the thread that constructs the client; onPageFinished clears any
     * pending callbacks or messages on it.
     */
    Handler handler = new Handler(Looper.myLooper());
    /**
     * Stays false with the no-argument constructor, which keeps all navigation inside the WebView.
     */
    boolean external;

    public WebClient() {
    }

    public WebClient(boolean external){
        this();

        this.external = external;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning false lets the WebView load the URL itself.
        if (!external) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // A scheme containing "market" takes the package-launch path instead of the generic view
        // intent.
        if (uri.getScheme().contains("market")) {
            return openMarketOrView(view.getContext(), url, uri);
        }

        // Any non-empty link is handed to another app; true is returned either way.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity run from the WebView's context, which need not be an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);

        }
        return true;
    }


    private boolean openMarketOrView(Context context, String url, Uri uri) {

        String[] parts = url.split("=");
        // With no '=', the link is still consumed: returning true stops the WebView from loading
        // it, and nothing is launched.
        if (parts.length < 2) {
            return true;
        }

        String packageName = parts[1];


        // Null when no installed app has that package or the app has no launch activity; the else
        // branch then opens the market URI instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent_new = new Intent(Intent.ACTION_VIEW, uri);
            intent_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_new);

        }

        // True in both branches, so the WebView itself never loads a market link.
        return true;

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // ---- Show progress bar in the webview ------
        ProgressBar progressBar = (ProgressBar) view.getRootView().findViewById(R.id.webview_progressBar);
        // Null when the layout holding this WebView has no view with that id, so the client also
        // works without a progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Drops any pending posts on the handler before the bar is hidden.
        handler.removeCallbacksAndMessages(null);

        // ---- Hide progress bar in the webview ------
        ProgressBar progressBar = (ProgressBar) view.getRootView().findViewById(R.id.webview_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only a toast is shown, and the base implementation is not called.
        Toast.makeText(view.getContext(), "Connection error", Toast.LENGTH_SHORT).show();
    }
}
