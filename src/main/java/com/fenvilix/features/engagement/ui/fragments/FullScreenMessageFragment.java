/*
 * Shows a full-screen message and offers a call to the call centre. The title and body come from
 * the TITLE and BODY params of the hosting player's config, which MessageHandler sets for lease
 * messages, and both are rendered as HTML. The call button opens the dialer with the call-centre
 * number read from settings at the moment it is clicked.
 */
package com.fenvilix.features.engagement.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.framework.player.PlayerBaseFragment;

public class FullScreenMessageFragment extends PlayerBaseFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both params are cast to String, so the play that starts this fragment must supply them
        // as strings.
        String title = (String) getPlayer().getConfig().getParams().get("TITLE");
        String body = (String) getPlayer().getConfig().getParams().get("BODY");

        rootView = inflater.inflate(R.layout.fragment_full_screen_message, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.message_title);
        if (tvTitle != null) {
            // The styled Spanned from fromHtml is set directly, so markup such as bold keeps its
            // formatting here, unlike the cards, which turn it into plain text.
            tvTitle.setText(Html.fromHtml(title));
        }

        TextView tvBody = (TextView) rootView.findViewById(R.id.message_body);
        if (tvBody != null) {
            tvBody.setText(Html.fromHtml(body));
        }

        FlatButton button = (FlatButton) rootView.findViewById(R.id.callButton);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer prefilled with a tel: URI, so the user
                    // still places the call and no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + (new SettingsAdapter(view.getContext())).getCallCentreNo()));
                    startActivity(intent);
                }
            });
        }

        return rootView;
    }
}
