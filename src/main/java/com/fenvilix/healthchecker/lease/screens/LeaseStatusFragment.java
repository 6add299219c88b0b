/*
 * Shows the lease status screen and, on each resume, chooses which single message to display. The
 * checks run in a fixed priority: a secured lock screen, then a signed-in Google account (checked
 * only with the accounts permission), then an INELIGIBLE confirmation id, then questions not
 * retrieved, and finally a completion state whose link opens the confirmation play. Views are
 * looked up once in onCreateView, and their text, icon and link target are overwritten in
 * onResume. This way the screen reflects settings the user changed in the system screens it links
 * to once they return. The summary button always opens the LeaseResultFragment play.
 */
package com.fenvilix.healthchecker.lease.screens;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.lease.LeaseFlow;
import com.fenvilix.healthchecker.lease.prefs.LeasePrefs;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;

public class LeaseStatusFragment extends PlayerBaseFragment
{
    private View rootView;
    /**
     * These are fields, not locals, because onResume rewrites the views that onCreateView looked
     * up.
     */
    TextView titleView;
    TextView subTitleView;
    TextView linkView;
    ImageView iconView;
    AppCompatButton summaryButton;
    private String logTag = "LeaseStatusFragment";



    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.lease_status_fragment, container, false);

        titleView = (TextView)rootView.findViewById(R.id.title);
        subTitleView =(TextView)rootView.findViewById(R.id.sub_title);
        linkView = (TextView)rootView.findViewById(R.id.urlTextView);
        // The underline is set once here; the branches in onResume change only text, visibility
        // and click target.
        linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        iconView = (ImageView) rootView.findViewById(R.id.imageView3);

        summaryButton = (AppCompatButton)rootView.findViewById(R.id.summary_button);
        summaryButton.setText(context.getString(R.string.health_checker__view_summary));
        // This listener is fixed for the life of the view; no branch in onResume replaces it.
        summaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final PlayBuilder builder;
                builder = new PlayBuilder()
                        .addPart(PartBuilder.Builder()
                                .fragment(LeaseResultFragment.class, DeviceHealthFeature.ID + "/LeaseResult")
                                .title(context.getString(R.string.health_checker__diagnostics_summary))
                                .actionBarBack(true)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.Standard)
                                .build());

                PlayerActivity.run(context, builder.build());
            }
        });

        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // isVisible() is false while the fragment is hidden or not attached to a window, and then
        // nothing is updated until a later resume.
        if(!isVisible())
            return;

        final LeasePrefs leasePrefs = new LeasePrefs(context);
        final TestResultProvider resultsProvider = new TestResultProvider(context);

        Log.d(logTag, "confirmation id: " + leasePrefs.getConfirmationId());
        final UsageSummaryManager usageSummaryManager = new UsageSummaryManager();
        // The lock-screen check comes first, so a secured device shows the disable-PIN message
        // even when the confirmation id is INELIGIBLE.
        if(usageSummaryManager.isLockScreenSecured(context)) {
            Log.d(logTag, "Pin is enabled");

            titleView.setText(context.getString(R.string.lease__disable_security_pin_title));
            subTitleView.setText(context.getString(R.string.lease__disable_security_pin_subtitle));
            iconView.setImageResource(R.drawable.android_passcode_icon);
            linkView.setText(context.getString(R.string.lease__show_me_how));
            linkView.setVisibility(View.VISIBLE);
            // The link opens the system security settings; coming back triggers onResume, which
            // runs these checks again.
            linkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    openSecuritySettings();
                }
            });
            summaryButton.setVisibility(View.VISIBLE);

        } else if(PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS) && !UsageSummaryManager.isGoogleSignedOut(context)) {
            // Reached only when the accounts permission is granted and isGoogleSignedOut returns
            // false. Without the permission this state is never chosen and the checks fall
            // through.
            Log.d(logTag, "Signed into Google account");
            titleView.setText(context.getString(R.string.lease__google_account_signedin_title));
            subTitleView.setText(context.getString(R.string.lease__google_account_signedin_subtitle));
            iconView.setImageResource(R.drawable.android_google_account_icon);
            linkView.setText(context.getString(R.string.lease__show_me_how));
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Opens the system sync settings instead of the security settings.
                    openSyncSettings();
                }
            });
            summaryButton.setVisibility(View.VISIBLE);

        }
        else if(leasePrefs.getConfirmationId().equalsIgnoreCase("INELIGIBLE")) {
            // Matches INELIGIBLE in any letter case. The summary button is made visible only if
            // the completion broadcast has set isTestsCompleted; otherwise it keeps its current
            // visibility.
            Log.d(logTag, "Show ineligible message");
            titleView.setText(context.getString(R.string.lease__ineligible_title));
            subTitleView.setText(context.getString(R.string.lease__ineligible_subtext));
            iconView.setImageResource(R.drawable.android_cross_icon);
            if(leasePrefs.isTestsCompleted())
                summaryButton.setVisibility(View.VISIBLE);
        }
        else if(!leasePrefs.isQuestionsRetrieved()) {
            // LeaseWebServicesFragment clears this flag when the config fetch fails with the
            // message 424; this branch hides both the link and the summary button.
            Log.d(logTag, "No Questions retrieved, show ineligible message");
            titleView.setText(context.getString(R.string.lease__ineligible_title));
            subTitleView.setText(context.getString(R.string.lease__questions_ineligible));
            iconView.setImageResource(R.drawable.android_cross_icon);
            linkView.setVisibility(View.GONE);
            summaryButton.setVisibility(View.GONE);
        }
        else {
            Log.d(logTag, "Show confirmation id screen");

            titleView.setText(context.getString(R.string.lease__diagnostic_complete));
            subTitleView.setText(context.getString(R.string.lease__one_more_step));
            iconView.setImageResource(R.drawable.android_complete_icon);

            linkView.setVisibility(View.VISIBLE);

            // In this state the link runs the confirmation play instead of opening a settings
            // screen.
            linkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    PlayerActivity.run(context, new LeaseFlow().getLeaseConfirmationPlay(context));
                }
            });
            summaryButton.setVisibility(View.VISIBLE);
        }
    }


    private void openSecuritySettings()
    {
        // Starts the system security settings through the standard Settings action; no result is
        // awaited, and onResume picks up any change.
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivity(intent);
    }


    private void openSyncSettings()
    {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        startActivity(intent);
    }
}
