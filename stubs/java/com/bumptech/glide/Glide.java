// Stand-in for the Glide 3 image library (com.bumptech.glide), which no registry serves. It loads
// a drawable resource straight into an ImageView, with no caching (animated GIFs show their first
// frame only).
package com.bumptech.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Request chain: with(context).load(resourceId).diskCacheStrategy(..).skipMemoryCache(..).into(view).
 */
public class Glide {
    private int resourceId;

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public static void clear(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    public Glide load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public Glide diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public Glide skipMemoryCache(boolean skip) {
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(resourceId);
    }
}
