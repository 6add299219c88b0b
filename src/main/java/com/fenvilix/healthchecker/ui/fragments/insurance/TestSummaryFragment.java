/*
 * Lists the session's summarised test results and lets the user rerun some of them. onCreateView
 * subscribes to TestResultBus and onDestroyView unsubscribes; in between, each reported result
 * makes refreshViews reload the list from DiagnosticsSession and rebuild the adapter. Tapping an
 * item's chevron picks an action by the item's id: a battery dialog, a play of the four button
 * tests, the glass intro or the touch test, with a toast when a test is not available.
 */
package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.ArrayList;

public class TestSummaryFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    /**
     * Replaced on each refresh; the positions passed to the click listener index into this list,
     * so both must come from the same refresh.
     */
    private ArrayList<EvaluationItem> testList;
    private RecyclerView conditionRecyclerView;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        TestResultBus.subscribeToTestResults(this);
        View rootView = inflater.inflate(R.layout.fragment_device_condition, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.title_text);
        if(tv != null) {
            tv.setText("Test Summary");
        }
        // Created before the first refreshViews call below, which hands it to the adapter.
        itemClickListener = new ItemClickListener() {

            @Override
            public void onChevronClicked(int position) {
                if(testList.get(position) != null) {
                    EvaluationItem evaluationItem = testList.get(position);
                    try {
                        // Ids not matched by a case fall through with no action.
                        switch (evaluationItem.id) {
                            case "DEVICE_POWERS_UP":
                                final AlertDialog alertDialog = new AlertDialog.Builder(
                                        TestSummaryFragment.this.getActivity(), R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setTitle(context
                                        .getString(R.string.health_checker__battery_alert_title));
                                UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
                                // The dialog opens only when both values are known; otherwise the
                                // tap does nothing. Uptime is shown in hours by dividing the
                                // minutes by 60.
                                if (usageSummary.getBatteryCurrentPercent() != null
                                        && usageSummary.getUptimeMinutes() != null) {
                                    alertDialog.setMessage(String.format(context
                                                    .getString(R.string.health_checker__battery_alert_message),
                                            usageSummary.getBatteryCurrentPercent().toString(),
                                            String.valueOf(usageSummary.getUptimeMinutes()/60)));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                            context.getString(R.string.common__ok_upper),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }
                                break;
                            case "DEVICE_BUTTON_ALL":
                                // Builds one play that runs the volume up, volume down, power and
                                // home tests in that order, in a new player activity.
                                PlayBuilder builder = PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest (context, TestType.DEVICE_BUTTON_VOLUME_UP))
                                        .addParts(TestLauncher.getTest (context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                                        .addParts(TestLauncher.getTest (context, TestType.DEVICE_BUTTON_POWER))
                                        .addParts(TestLauncher.getTest (context, TestType.DEVICE_BUTTON_HOME));
                                PlayerActivity.run(context, builder.build());
                                break;
                            case "DEVICE_GLASS":
                                IntroLauncher.launch (context, IntroType.DEVICE_GLASS_SELECTOR);
                                break;
                            case "DEVICE_TOUCH":
                                TestLauncher.launchTest (context, TestType.DEVICE_TOUCH);
                                break;
                        }
                    } catch (NotAvailableException e) {
                        // Any NotAvailableException from the launch calls ends here, naming the
                        // item's id in the toast.
                        Toast.makeText(context,  evaluationItem.id + " not available", Toast.LENGTH_LONG).show();
                    }

                }
            }
            // Taps on the row itself are ignored; only the chevron acts.
            @Override
            public void onItemClicked(int position) {
            }
        };

        // Must be found before refreshViews, which attaches the layout manager and adapter to it.
        conditionRecyclerView = (RecyclerView) rootView.findViewById(R.id.condition_recycler_view);

        refreshViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onCreateView so the bus stops refreshing a view that no
        // longer exists.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    private ItemClickListener itemClickListener;

    /**
     * A new adapter and layout manager are set on each call, so the whole list is redrawn from the
     * session's current summary.
     */
    private void refreshViews() {
        testList = DiagnosticsSession.get(context).getResultSummaryList();
        ConditionRecyclerAdapter conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, testList);
        conditionRecyclerAdapter.setItemClickListener(itemClickListener);
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);
    }

    @Override
    public void onTestResult(TestResult result) {
        refreshViews();
    }



}
