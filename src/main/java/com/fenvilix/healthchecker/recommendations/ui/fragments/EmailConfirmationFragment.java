/*
 * Shows the confirmation screen for a support email request. The message string is converted from
 * Markdown to HTML and rendered into the description text. The done button pops this screen off
 * the player's navigation stack.
 */
package com.fenvilix.healthchecker.recommendations.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

public class EmailConfirmationFragment extends PlayerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_device_recommendations_email_confirmation, container, false);

        ((TextView) fragment.findViewById(R.id.emailConfirmationDescription_text)).setText(Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.recommendations__email_confirm_message))));

        ((AppCompatButton) fragment.findViewById(R.id.recommendation_email_confirmation_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping is the only action on completion. No state is saved or sent here.
                getPlayer().nav().getStack().pop();
            }
        });

        return fragment;
    }
}
