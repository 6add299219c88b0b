/*
 * Lists the session's per-test results and lets the user re-run a single test from the chevron on
 * its row. onCreateView subscribes to TestResultBus, inflates getLayout() and binds testList from
 * DiagnosticsSession to a ConditionRecyclerAdapter. onDestroyView unsubscribes from the bus.
 * selected and onResume push fresh results to the adapter. A chevron tap maps the item's id to an
 * intro or test play and starts it, first subscribing any complete event given through
 * setCompleteEvent. Subclasses can change the layout and the click handling through getLayout and
 * getItemClickListener.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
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

import java.util.ArrayList;

public class GenericResultsFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    /**
     * Created in initRecyclerView, so it stays null until onCreateView runs, which is why onResume
     * checks it.
     */
    protected ConditionRecyclerAdapter conditionRecyclerAdapter;
    private RecyclerView conditionRecyclerView;
    /**
     * The list the adapter was built with; chevron positions index into it.
     */
    protected ArrayList<EvaluationItem> testList;
    /**
     * Optional. It is set through setCompleteEvent and subscribed on the player's events at each
     * chevron tap.
     */
    private ICompleteEvent completeEvent;

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is refreshed only while this part is the player's selected one.
        if (isSelected() && conditionRecyclerAdapter != null) {
            conditionRecyclerAdapter.onNewResults(DiagnosticsSession.get(context).getResultSummaryList());
        }
    }

    @Override
    public void selected() {
        super.selected();

                // Reuses the refresh in onResume, so results gathered while this part was
                // unselected appear as soon as it is shown again.
                onResume();

    }

    /**
     * Subclasses can override the layout, but it must still contain condition_recycler_view
     * because onCreateView looks it up.
     */
    protected int getLayout() {
        return R.layout.fragment_device_condition;
    }

    protected ItemClickListener getItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Do Nothing
            }

            @Override
            public void onChevronClicked(int position) {

                // The list is typed EvaluationItem, so this check passes for every non-null entry
                // and only skips null ones.
                if (testList.get(position) instanceof EvaluationItem) {
                    if (completeEvent != null) {
                        // The event is subscribed before the switch, so it is added even when the
                        // id matches no case and nothing launches.
                        getPlayer().getEvents().subscribe(completeEvent);
                    }

                    EvaluationItem item = testList.get(position);
                    try {
                        // An id with no case launches nothing. Each matched case either shows a
                        // test's intro or runs a play built from TestLauncher parts.
                        switch (item.id) {
                            case "MICROPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                                break;
                            case "AUDIO_SPEAKER":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_SPEAKER);
                                break;
                            case "AUDIO_EARPIECE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_EARPIECE);
                                break;
                            case "AUDIO_HEADPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_HEADPHONE);
                                break;

                            case "CAMERA_FRONT":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT);
                                break;

                            case "CAMERA_BACK":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK);
                                break;

                            case "CAMERA_FRONT_FLASH":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
                                break;

                            case "CAMERA_BACK_FLASH":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                                break;

                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;

                            case "DEVICE_BUTTON_ALL":
                                // Builds one play that runs the four button tests in order: volume
                                // up, volume down, power, home.
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME))
                                        .build());
                                break;

                            case "DEVICE_BATTERY_CHARGING":
                                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                                break;


                            // The temperature and health rows both run the same battery status
                            // test.
                            case "DEVICE_BATTERY_TEMP":
                            case "DEVICE_BATTERY_HEALTH":
                                PlayerActivity.run(context,  TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                                break;

                            case "DEVICE_BATTERY_DRAIN":
                                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                                break;

                            case "DEVICE_POWERS_UP":
                                // Attaches BatteryConditionCompleteEvent to the play. When the
                                // part ends, the play goes next if the part is selected and
                                // cancels otherwise.
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class)
                                        .build());

                                break;

                            case "DEVICE_PIXEL":
                                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                                break;

                            case "DEVICE_GLASS":
                                IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
                                break;
                        }
                    } catch (NotAvailableException e) {
                        // When a launcher throws NotAvailableException, the user stays on this
                        // list and sees a toast naming the item id.
                        Toast.makeText(context, item.id + " not available", Toast.LENGTH_LONG).show();

                    }
                }
            }
        };
    }

    /**
     * The subscription made here is paired with the unsubscribe in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Subscribe to the test results
        TestResultBus.subscribeToTestResults(this);

        View mainLayout = inflater.inflate(getLayout(), container, false);

        conditionRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.condition_recycler_view);
        initRecyclerView();

        return mainLayout;
    }

    /**
     * Storing the event has no effect by itself; it is subscribed on the player only when a
     * chevron is tapped.
     */
    public void setCompleteEvent(ICompleteEvent completeEvent) {
        this.completeEvent = completeEvent;
    }

    /**
     * Needs conditionRecyclerView to be assigned first, so onCreateView calls it only after the
     * findViewById lookup.
     */
    private void initRecyclerView() {
        testList = DiagnosticsSession.get(context).getResultSummaryList();
        conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, testList);
        conditionRecyclerAdapter.setItemClickListener(getItemClickListener());
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);
    }

    /**
     * Stops result delivery once the view is gone, matching the subscription made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unsubscribe from test results
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onTestResult(TestResult testResult) {

    }
}
