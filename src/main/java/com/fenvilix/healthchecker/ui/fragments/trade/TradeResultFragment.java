/*
 * Shows the diagnostics session's result summary as a list and lets the user rerun a test or
 * re-answer a question for any row through its chevron. The list is rebuilt on resume, on each
 * result from TestResultBus, and on answer-updated events received while the page is selected. The
 * bus subscription lasts from onCreateView to onDestroyView, and the answer subscription lasts
 * from selected to unSelected. The first result change seen by an instance also registers a
 * completion event on the player. When the player completes, that event requests trade quotes for
 * the device and shuts the player down.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.ArrayList;

public class TradeResultFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface{
    private RecyclerView conditionRecyclerView;
    private ItemClickListener itemClickListener;
    /**
     * Replaced on every refresh with the same list handed to the adapter, so chevron positions
     * index the rows shown on screen.
     */
    private ArrayList<EvaluationItem> testList;
    /**
     * Guards the player subscription in syncResultChange so that each fragment instance registers
     * the completion event only once.
     */
    private boolean completeEventAdded;

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Ends the subscription made in onCreateView, so results arriving afterwards no longer
        // trigger refreshViews on a destroyed view.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on each resume, so results changed by a play launched from a chevron
        // appear when the user returns.
        refreshViews();
    }

    @Override
    public void selected() {
        super.selected();
        // Answer updates are handled only while this page is selected; unSelected removes the
        // listener again.
        TradeQuestionEvents.getInstance(context).subscribe(answerUpdatedEvent);
    }

    @Override
    public void unSelected(){
        super.unSelected();
        // The listener is removed by its event interface class, not by the instance passed to
        // subscribe.
        TradeQuestionEvents.getInstance(context).unsubscribe(TradeQuestionEvents.IAnswerUpdatedEvent.class);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TestResultBus.subscribeToTestResults(this);

        View _view = inflater.inflate(R.layout.fragment_device_condition, container, false);

        // A new listener is created with each view. Row taps do nothing, and only the chevron
        // launches a play.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }

            @Override
            public void onChevronClicked(int position) {
                if (testList.get(position) != null) {
                    final EvaluationItem item = testList.get(position);
                    try{
                        // Four ids get dedicated plays or intros. Any other id is treated as a
                        // question id and resolved through getSingleQuestionPlay.
                        switch(item.id){
                            case "DEVICE_BUTTON_ALL":
                                // Runs the four button tests in one play, in the order they are
                                // added: volume up, volume down, power, home.
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME))
                                        .build()
                                );
                                break;
                            case "DEVICE_GLASS":
                                IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
                                break;
                            case "DEVICE_POWERS_UP":
                                // The battery condition test is paired with its own completion
                                // event.
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class)
                                        .build()
                                );
                                break;
                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;
                            default:
                                // The result is null when no displayed question has this id, and
                                // in that case nothing is launched.
                                Play play = getSingleQuestionPlay(item.id);
                                if (play != null && play.hasParts()) {
                                    PlayerActivity.run(context, play);
                                }
                                break;
                        }
                    }catch(NotAvailableException e){
                        // Reached when any launcher above throws NotAvailableException; the toast
                        // shows the item id.
                        Toast.makeText(context, item.id + " not available", Toast.LENGTH_LONG).show();
                    }

                }
            }
        };

        conditionRecyclerView = (RecyclerView)_view.findViewById(R.id.condition_recycler_view);

        return _view;
    }

    /**
     * Creates a new adapter from the session's current summary list each time it is called, rather
     * than updating the existing one.
     */
    private void refreshViews(){
        DiagnosticsSession session = DiagnosticsSession.get(context);
        testList = session.getResultSummaryList();

        ConditionRecyclerAdapter adapter = new ConditionRecyclerAdapter(context, testList);
        adapter.setItemClickListener(itemClickListener);

        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        conditionRecyclerView.setAdapter(adapter);
    }

    /**
     * Scans the displayed questions in order, and the first id match wins. For example, a match on
     * the third question returns a one-part play that ends with QuestionsCompleteEvent; if nothing
     * matches, the result is null.
     */
    private Play getSingleQuestionPlay(String question_id){
        ConditionPlayBuilder builder = new ConditionPlayBuilder(context);
        ConditionQuestionUtils utils = new ConditionQuestionUtils(context);

        for (Question question : utils.getQuestionsForDisplay()) {
            if (question.getQuestionId().equals(question_id)) {
                builder.add(DeviceConditionView.Builder(context, TradeConditionFragment.class)
                        .setQuestion(question)
                        .build()
                );
                return builder.build(DeviceConditionScene.QuestionsCompleteEvent.class);
            }
        }
        return null;
    }

    @Override
    public void onTestResult(TestResult result){
        syncResultChange();
    }

    /**
     * The completion event is added only after at least one result or answer change reaches this
     * instance.
     */
    private void syncResultChange(){
        refreshViews();

        try{
            if(!completeEventAdded){
                // newInstance uses the class's implicit public no-argument constructor. If this or
                // getPlayer throws, the stack trace is printed and the flag stays false, so the
                // next change tries again.
                getPlayer().getEvents().subscribe((Events.IEventType) ResultsFragmentComplete.class.newInstance());
                completeEventAdded = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created once per fragment, so every selected/unSelected cycle subscribes the same listener
     * instance.
     */
    private TradeQuestionEvents.IAnswerUpdatedEvent answerUpdatedEvent = new TradeQuestionEvents.IAnswerUpdatedEvent() {
        @Override
        public void onEvent(Context context) {
            syncResultChange();
        }
    };

    /**
     * Static, so the reflective newInstance call needs no enclosing fragment. It requests quotes
     * with the session's current or stored trade info before shutting the player down.
     */
    public static class ResultsFragmentComplete implements ICompleteEvent{
        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean b) {
            DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(context);
            TradeManager.getInstance(context).requestQuotes(diagnosticsSession.getCurrentOrStoredDeviceTradeInfo());
            iPlayer.nav().shutDown();
        }
    }
}
