/*
 * Builds the lease confirmation screen. It reads the stored confirmation id from LeasePrefs,
 * formats it into the confirmation text and colours everything from the first colon to the end. It
 * also sets up two ways out of the screen: an underlined store link that opens the stored URL in a
 * web view part with a close button, and a summary button that launches a portrait
 * LeaseResultFragment part with a back button. All the work happens once in onCreateView, so a
 * confirmation id stored later is not shown until the view is created again.
 */
package com.fenvilix.healthchecker.lease.screens;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;

public class LeaseConfirmationFragment extends PlayerBaseFragment 
{
    /**
     * Set once per onCreateView to the inflated layout, which is also the return value.
     */
    View rootView;
    private final String logTag ="LeaseConfirmationFrag";


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.lease_confirmation_fragment, container, false);

        final TextView confirmIdView = (TextView) rootView.findViewById(R.id.confirmId);

        final LeasePrefs leasePrefs = new LeasePrefs(context);
        // The prefs are read twice, once for this log line and once for the formatted text.
        Log.d(logTag, "confirmation id: " + leasePrefs.getConfirmationId());
        confirmIdView.setText(String.format(context.getString(R.string.lease__confirmation_id), leasePrefs.getConfirmationId() ));

        // The text is read back after formatting, so the colon is found in the final localised
        // string wherever the format puts it.
        final String trackingNumber = confirmIdView.getText().toString();

        // Example: if the formatted text were "Confirmation ID: ABC123", start is 15 (the colon)
        // and end is 23, so the colour covers ": ABC123".
        final int start = trackingNumber.indexOf(':');
        final int end = trackingNumber.length();

        // The span goes on a copy of the current text, and the copy then replaces the plain text
        // set above.
        final Spannable spannable = new SpannableString(confirmIdView.getText());
        // The end index is exclusive and equals the length, so the last character is included;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at either edge.
        spannable.setSpan(
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.lease_confirmation_text_color)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        confirmIdView.setText(spannable);

        // Read once here and captured by the click listener, so a click opens the URL that was
        // stored when the view was created.
        final String url = leasePrefs.getStoreLocatorUrl();
        final TextView urlView = (TextView) rootView.findViewById(R.id.urlTextView);
        // OR-ing in the underline flag keeps the paint flags the view already has.
        urlView.setPaintFlags(urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        urlView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Uses the clicked view's application context to run the play, while the title
                // string still comes from the fragment's context; the URL reaches the web view as
                // the "URL" param.
                PlayerActivity.run(v.getContext().getApplicationContext(), PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder()
                                .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                .title(context.getString(R.string.health_checker__find_a_store_title))
                                .param("URL", url)
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build())
                        .build());
            }
        });

        final AppCompatButton viewSummary = (AppCompatButton)rootView.findViewById(R.id.summary_button);
        viewSummary.setText(context.getString(R.string.health_checker__view_summary));
        viewSummary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Unlike the store link, this part gets a back button, a portrait lock and the
                // standard pager transition, and it is run from the fragment's own context.
                final PlayBuilder builder;
                builder = new PlayBuilder()
                        .addPart(PartBuilder.Builder()
                                .fragment(com.fenvilix.healthchecker.lease.screens.LeaseResultFragment.class, DeviceHealthFeature.ID + "/LeaseResult")
                                .title(context.getString(R.string.app_name))
                                .actionBarBack(true)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.Standard)
                                .build());

                PlayerActivity.run(context, builder.build());
            }
        });

        return rootView;
    }


}
