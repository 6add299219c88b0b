/*
 * Builds a player part that shows a swipeable, portrait screen of body text, and renders that
 * screen. The Builder collects screen name, body, image id and extension, and build() passes the
 * body and image into the part as "body" and "image" params. When the framework creates the
 * fragment, onCreateView reads "body" from its arguments into the text view and always hides the
 * image view.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.healthchecker.R;

import java.io.Serializable;

public class MoreInfoFragment extends PlayerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_info_view, container, false);
        // Both views are looked up by ids from the framework's resources, so a layout without them
        // yields null, which the checks below allow for.
        ImageView image = (ImageView) view.findViewById(com.fenvilix.R.id.intro_image);
        TextView text = (TextView) view.findViewById(com.fenvilix.R.id.intro_body);

        if (image != null) {
            image.setVisibility(View.GONE);
        }

        if (text != null) {
            // Falls back to a placeholder when the arguments have no "body" key.
            if (getArguments().containsKey("body")) {
                text.setText((CharSequence) getArguments().get("body"));
            } else {
                text.setText("Please set body text!");
            }
        }

        return view;
    }

    /**
     * Static factory named like the class, so a caller writes
     * MoreInfoFragment.Builder(context).body(...).build().
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder implements Serializable {

        /**
         * Transient so serializing the builder skips the Context; after deserialization this field
         * is null.
         */
        private transient Context context;
        private String screenName;
        private ICards cards;
        private Integer imageResourceId;
        private String body;
        private Class<? extends IExtension> extension;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder screenName(String value) {
            this.screenName = value;
            return this;
        }

        public Builder image(int imageResourceId) {
            this.imageResourceId = imageResourceId;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder extension(Class<? extends IExtension> value) {
            this.extension = value;
            return this;
        }


        /**
         * Each call makes a new Part from the current field values; unset fields are passed on as
         * null.
         */
        public Part build() {
            return new PartBuilder()
                    .fragment(MoreInfoFragment.class, screenName)
                    .swipeable(true)
                    .orientation(Orientation.Portrait)
                    .padActionBar(false)
                    .extension(extension)
                    .param("body", body)
                    .param("image", imageResourceId)
                    .build();
        }
    }

}
