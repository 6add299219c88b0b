package com.fenvilix.common;

import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

/**
 * Builds a one-part play that shows a URL in WebViewFragment.
 */
public final class WebView {

    private WebView() {
    }

    public static Play getPlay(String title, String url) {
        return getPlay(title, url, false);
    }

    /**
     * With external true, WebViewFragment lets links open other apps.
     */
    public static Play getPlay(String title, String url, boolean external) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(WebViewFragment.class, "WebView")
                        .title(title)
                        .param("URL", url)
                        .param("EXTERNAL", external)
                        .actionBarClose(true)
                        .transition(PagerTransition.None)
                        .build())
                .build();
    }
}
