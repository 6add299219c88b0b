/*
 * Shows the device recommendations screen, merging cached server recommendations with five locally
 * built checks (last restart, brightness, screen timeout, OS version, free storage). Data arrives
 * through a chain of calls on the shared RecommendationManager: recommendations (only with a
 * stored fault report id), then the maximum OS version, then thresholds. Each success callback
 * saves to shared prefs and starts the next call, and the last one builds the list. The fragment
 * gets these callbacks only between selected() and unSelected(), while it is a registered
 * observer. Any failure hides the progress dialog, marks the related cache stale and offers a
 * retry of the whole refresh; list clicks and the two links each open PlayerActivity with a Play
 * built here.
 */
package com.fenvilix.healthchecker.recommendations.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.ui.ReturnDeviceRecommendationsFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;
import com.fenvilix.healthchecker.recommendations.model.RecommendationFreeStorage;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.model.RecommendationLastRestart;
import com.fenvilix.healthchecker.recommendations.model.RecommendationOS;
import com.fenvilix.healthchecker.recommendations.model.RecommendationScreenBrightness;
import com.fenvilix.healthchecker.recommendations.model.RecommendationScreenTimeout;
import com.fenvilix.healthchecker.recommendations.state.RecommendationThresholdSharedPrefs;
import com.fenvilix.healthchecker.recommendations.state.RecommendationsSharedPrefs;
import com.fenvilix.healthchecker.recommendations.ui.adapter.RecommendationsAdapter;
import com.fenvilix.healthchecker.recommendations.webservices.RecommendationManager;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Acts as both the click callback passed to RecommendationsAdapter and the observer that
 * RecommendationManager reports query results to.
 */
public class RecommendationSummaryFragment extends PlayerBaseFragment implements RecommendationClickCallback,
        RecommendationManager.RecommendationObserver {

    private RecyclerView recyclerView;
    private TextView otherOptionsView;

    /**
     * Read from the fragment arguments; together with the resource flag below it decides whether
     * the "other options" link is shown on the fault path.
     */
    private boolean launchedFromFaultCheck;
    private boolean showStoreAssessedFaultLink;
    /**
     * Backing list handed to the adapter; it is refilled in place on each showRecommendationList
     * call.
     */
    private final ArrayList<RecommendationInterface> recommendations = new ArrayList<RecommendationInterface>();
    /**
     * Guards against adding a second progress dialog and against removing one that was never
     * added.
     */
    private boolean progressShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_recommendations_summary, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recommendationsRecyclerView);
        this.otherOptionsView = (TextView) view.findViewById(R.id.otherOptionsTextView);
        otherOptionsView.setVisibility(View.GONE);
        otherOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Play play = buildHcReferencePlay();
                // Reports the analytics event and the fault event before launching, and only if
                // the built play has parts.
                if (play.hasParts()) {

                    AnalyticsReporter.reportEvent(context, HealthAnalyticsEvent.FAULTCHECK_UNSELLABLE_OPTIONS);

                    new FaultCheckReportEventWS(context).reportFaultEvent("options-link-clicked", "true");

                    PlayerActivity.run(context, play);
                }
            }
        });

        Bundle args = getArguments();
        // getArguments() must return a bundle or this throws; a missing key reads as false, which
        // keeps the link hidden.
        this.launchedFromFaultCheck = args.getBoolean("launchedFromFaultcheck");
        this.showStoreAssessedFaultLink = context.getResources().getBoolean(
                R.bool.showStoreAssessedFaultLink);


        final AppCompatButton emailButton = (AppCompatButton) view.findViewById(R.id.recommendation_email_button);
        // The email button may not exist in every layout variant of this view, so its absence is
        // tolerated.
        if (emailButton != null) {
            final FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs(context);

            // A report id of -1 is treated as "no fault report", and the email action is then
            // unavailable.
            final boolean baseFault = (faultCheckPrefs.getReportId() != -1L);

            if (!baseFault) {
                // INVISIBLE rather than GONE, so the button still takes its space in the layout.
                emailButton.setVisibility(View.INVISIBLE);
            } else {
                emailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Play play = buildEmailPlay();
                        if (play.hasParts()) {
                            PlayerActivity.run(context, play);
                        }
                    }
                });
            }
        }

        //
        // mark both caches stale so the latest data is fetched
        //
        RecommendationsSharedPrefs recommendationsSharedPrefs = new RecommendationsSharedPrefs(context);
        // Because this runs on every view creation, the first refresh after the view is rebuilt
        // always goes to the network rather than the caches.
        recommendationsSharedPrefs.markForRefresh();
        RecommendationThresholdSharedPrefs recommendationThresholdSharedPrefs = new RecommendationThresholdSharedPrefs(context);
        recommendationThresholdSharedPrefs.markForRefresh();



        return view;
    }

    private void showProgress() {
        if (!progressShowing) {
            progressShowing = true;
            // Unlike hideProgress, this assumes the fragment is attached; it is only called from
            // refreshRecommendations while the fragment is selected.
            ProgressModalDialog.add(getString(R.string.common__please_wait), getActivity().getSupportFragmentManager());
        }
    }

    private void hideProgress() {
        if (progressShowing) {
            // Callbacks can arrive after the fragment has left its activity; the flag is still
            // reset so a later showProgress can add a new dialog.
            if (getActivity() != null) {
                ProgressModalDialog.remove(getActivity().getSupportFragmentManager());
            }
            progressShowing = false;
        }
    }

    /**
     * Fire-and-forget: the results come back through the observer callbacks at the end of this
     * class.
     */
    private void queryRecommendations(String tagCode, long reportId) {
        RecommendationManager manager = RecommendationManager.getInstance(context);
        manager.fetchRecommendations(tagCode, reportId);
    }

    private void queryMaxOSVersion(String tagCode) {
        RecommendationManager manager = RecommendationManager.getInstance(context);
        manager.fetchMaxOSVersion(tagCode);
    }

    /**
     * Thresholds are keyed by brand id, unlike the other two queries, which use the tag code.
     */
    private void queryThresholds(String brandId) {
        RecommendationManager manager = RecommendationManager.getInstance(context);
        manager.fetchThresholds(brandId);
    }

    /**
     * The dialog cannot be dismissed by tapping outside; Retry reruns the whole refresh decision,
     * while Cancel only closes it and leaves the current list as it is.
     */
    private void showErrorDialog(String displayMessage) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(displayMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshRecommendations();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .create();

        alertDialog.show();
    }

    private void refreshRecommendations() {
        // Does nothing when this fragment is not the selected one, so a system onResume on a
        // hidden page starts no network calls.
        if (isSelected()) {
            final FaultCheckPrefs faultCheckPrefs = new FaultCheckPrefs(context);

            final boolean baseFault = (faultCheckPrefs.getReportId() != -1L);

            final String tagCode = Hub.getSettings(context).getTagCode();

            //
            // with a fault report, fetch the recommendations first;
            // otherwise start with the max OS version and thresholds
            //
            if (baseFault) {
                final long reportId = faultCheckPrefs.getReportId();
                // The "other options" link needs all three: a fault report, a launch from fault
                // check, and the resource flag.
                if (launchedFromFaultCheck && showStoreAssessedFaultLink) {
                    otherOptionsView.setVisibility(View.VISIBLE);
                } else {
                    otherOptionsView.setVisibility(View.GONE);
                }

                // The fault path checks the recommendations cache first. If it is fresh but the
                // threshold cache is stale, the chain starts at the max OS version instead.
                RecommendationsSharedPrefs sharedPrefs = new RecommendationsSharedPrefs(context);
                // Example: report id 42 with a stale recommendations cache runs all three queries;
                // with a fresh recommendations cache but stale thresholds it runs two; with both
                // fresh the list appears at once and no progress dialog is shown.
                if (sharedPrefs.needsRefresh()) {
                    showProgress();
                    queryRecommendations(tagCode, reportId);
                } else if (new RecommendationThresholdSharedPrefs(context).needsRefresh()) {
                    showProgress();
                    queryMaxOSVersion(tagCode);
                } else {
                    showRecommendationList();
                }
            } else {
                // Without a fault report the recommendations cache is never checked or refetched,
                // but showRecommendationList still shows whatever server recommendations it
                // already holds.
                otherOptionsView.setVisibility(View.GONE);
                RecommendationThresholdSharedPrefs sharedPrefs = new RecommendationThresholdSharedPrefs(context);
                if (sharedPrefs.needsRefresh()) {
                    showProgress();
                    queryMaxOSVersion(tagCode);
                } else {
                    showRecommendationList();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecommendations();
    }

    /**
     * Builds a new layout manager and adapter on every call, so the list always reflects the
     * current contents of both prefs stores.
     */
    private void showRecommendationList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        RecommendationInterface rec;

        // Clearing first keeps repeated calls (resume, retry, chain completion) from adding
        // duplicate entries.
        recommendations.clear();

        List<RecommendationDTO> sellIt = new RecommendationsSharedPrefs(context).getRecommendations();
        // A null cache just means that only the five local checks are listed.
        if (sellIt != null) {
            recommendations.addAll(sellIt);
        }

        RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);

        // The local checks always follow the server items, in this fixed order, each taking its
        // threshold from the threshold prefs.
        rec = new RecommendationLastRestart(prefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.LAST_BOOT_DAYS));
        recommendations.add(rec);

        rec = new RecommendationScreenBrightness(context,
                prefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.SCREEN_BRIGHTNESS_PERCENT));
        recommendations.add(rec);

        rec = new RecommendationScreenTimeout(context,
                prefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.SCREEN_TIMEOUT_SECONDS));
        recommendations.add(rec);

        rec = new RecommendationOS(prefs.getMaxOsVersion());
        recommendations.add(rec);

        rec = new RecommendationFreeStorage(prefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.STORAGE_AVAILABLE_MB));
        recommendations.add(rec);

        final RecommendationsAdapter recommendationsAdapter = new RecommendationsAdapter(recommendations, this);
        recyclerView.setAdapter(recommendationsAdapter);
    }

    @Override
    public void selected() {

        // Registering before the refresh makes sure the results of any query it starts are
        // delivered to this fragment.
        RecommendationManager.getInstance(context).addObserver(this);
        super.selected();
        // Calls onResume directly, so selection runs the same refresh path as a lifecycle resume,
        // including super.onResume().
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // After removal, results of queries still in flight are no longer delivered to this
        // fragment.
        RecommendationManager.getInstance(context).removeObserver(this);
    }

    private Play buildDetailPlay(RecommendationInterface rec) {
        final PlayBuilder playBuilder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        // A recommendation with null or empty extra info opens RecommendationDetailFragment, and
        // any other opens ExtraInfoDetailFragment; both use the same part name, parameter key and
        // screen id, so only the fragment class differs.
        if(rec.getExtraInfo(context)==null||rec.getExtraInfo(context).isEmpty()){
        partListBuilder.add(PartBuilder.Builder()
                .name("RECOMMENDATION_DETAIL")
                .title(context.getResources().getString(R.string.recommendations__recommendations_screen_title))
                .fragment(RecommendationDetailFragment.class, RecommendationsFeature.ID + "/RecommendationDetail")
                .param("RECOMMENDATION_PARAM", rec)
                .swipeable(true)
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .build());
        }else {
            partListBuilder.add(PartBuilder.Builder()
                    .name("RECOMMENDATION_DETAIL")
                    .title(context.getResources().getString(R.string.recommendations__recommendations_screen_title))
                    .fragment(ExtraInfoDetailFragment.class, RecommendationsFeature.ID + "/RecommendationDetail")
                    .param("RECOMMENDATION_PARAM", rec)
                    .swipeable(true)
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .build());
        }

        playBuilder.addParts(partListBuilder.build());

        return playBuilder.build();
    }

    /**
     * Single-part play for the reference screen opened by the "other options" link; it takes no
     * parameters.
     */
    private Play buildHcReferencePlay() {
        final PlayBuilder playBuilder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        partListBuilder.add(PartBuilder.Builder()
                .name("GET_HC_REF")
                .title(
                        context.getString(R.string.fault_check__hc_reference_screen_title))
                .fragment(ReturnDeviceRecommendationsFragment.class,
                        RecommendationsFeature.ID + "/RecommendationGetHCRef")
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .build());



        playBuilder.addParts(partListBuilder.build());

        return playBuilder.build();
    }

    /**
     * Two-part play: the email form, then a confirmation screen that has no action-bar back
     * button.
     */
    private Play buildEmailPlay() {
        final PlayBuilder playBuilder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        partListBuilder.add(PartBuilder.Builder()
                .name("SEND_EMAIL_RECOMMENDATION")
                .title(
                        context.getString(R.string.fault_check__email_tips_screen_title))
                .fragment(SendEmailFragment.class,
                        RecommendationsFeature.ID + "/RecommendationSendEmail")
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .build());

        partListBuilder.add(PartBuilder.Builder()
                .name("SEND_EMAIL_CONFIRMATION")
                .title(
                        context.getString(R.string.fault_check__email_tips_screen_title))
                .fragment(EmailConfirmationFragment.class,
                        RecommendationsFeature.ID + "/RecommendationEmailConfirmation")
                .actionBarBack(false)
                .orientation(Orientation.Portrait)
                .build());


        playBuilder.addParts(partListBuilder.build());

        return playBuilder.build();
    }

    @Override
    public void onRecommendationClick(RecommendationInterface r) {
        // Launches only if the built play has parts.
        final Play playForFragment = buildDetailPlay(r);
        if (playForFragment.hasParts()) {
            PlayerActivity.run(context, playForFragment);
        }
    }

    @Override
    public void onSuccessRecommendationQuery(List<RecommendationDTO> recommendationDTOList) {
        // The progress dialog stays up here because the chain continues; only the thresholds step
        // or a failure hides it.
        new RecommendationsSharedPrefs(context).saveRecommendations(recommendationDTOList);

        final String tagCode = Hub.getSettings(context).getTagCode();
        queryMaxOSVersion(tagCode);
    }

    @Override
    public void onFailureRecommendationQuery(RetrofitError error) {
        // Ends the chain, and re-marks the cache stale so that Retry fetches the recommendations
        // again instead of reading the cache.
        hideProgress();
        new RecommendationsSharedPrefs(context).markForRefresh();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
        Log.e("RECOMMENDATION_SUMMARY", "RETROFIT ERROR - getRecommendations" + error.toString());
    }

    @Override
    public void onSuccessMaxOSQuery(RecommendationMaxOSVersionDTO response) {
        // The max OS version is stored in the threshold prefs, which RecommendationOS reads when
        // the list is built.
        new RecommendationThresholdSharedPrefs(context).setMaxOsVersion(response.getMaxVersion());

        final String brandId = Hub.getSettings(context).getBrandId();
        queryThresholds(brandId);
    }

    @Override
    public void onFailureMaxOSQuery(RetrofitError error) {
        hideProgress();
        // Marking the threshold cache stale sends Retry back through the max-OS step, since both
        // the fault and the no-fault paths key on this cache.
        new RecommendationThresholdSharedPrefs(context).markForRefresh();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
        Log.e("RECOMMENDATION_SUMMARY", "RETROFIT ERROR - getRecommendationMaxOSVersion" + error.toString());
    }

    @Override
    public void onSuccessThresholdQuery(List<RecommendationThresholdDTO> thresholds) {
        new RecommendationThresholdSharedPrefs(context).saveThresholds(thresholds);
        // The list is filled before the dialog is removed, so the populated list is what shows
        // once the dialog is gone.
        showRecommendationList();
        hideProgress();
    }

    @Override
    public void onFailureThresholdQuery(RetrofitError error) {
        hideProgress();
        // Retry then restarts at the max OS version, because the recommendations saved earlier in
        // this chain still count as fresh.
        new RecommendationThresholdSharedPrefs(context).markForRefresh();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
        Log.e("RECOMMENDATION_SUMMARY", "RETROFIT ERROR getRecommendationthresholds- " + error.toString());
    }
}
