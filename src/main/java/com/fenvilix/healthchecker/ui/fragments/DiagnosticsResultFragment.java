/*
 * Shows a device health summary: a one-page header pager above a list of test results. The list is
 * built from the diagnostics session, plus rows for model, carrier, IMEI and next steps.
 * onCreateView picks one of two headers by the trade setting: the trade header shows quote and
 * estimate values with a progress ring, and the other shows counts of available and completed
 * tests. Each card in either header flips to an explanation on tap. onResume rebuilds the list,
 * subscribes to test results (and to trade callbacks only in trade mode), then requests quotes;
 * onPause removes the subscriptions, and each new test result rebuilds the list and adapter and
 * recomputes the completion ring.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.adapters.ResultsHeaderAdapter;
import com.fenvilix.healthchecker.ui.adapters.TestResultRecyclerAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.dto.TradeInfoResults;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Acts as the row click listener for the results adapter, the subscriber for new test results, and
 * the receiver of trade estimate and quote callbacks; the trade callbacks write into views that
 * are only assigned when the trade header was built.
 */
public class DiagnosticsResultFragment  extends PlayerBaseFragment implements ItemClickListener,
	TestResultBus.TestResultInterface,
	TradeManager.EstimateInfoInterface,
	TradeManager.QuoteInfoInterface {

	private RecyclerView resultRecycler;
	private TestResultRecyclerAdapter resultAdapter;
	private DiagnosticsSettingsAdapter settingsAdapter;
	/**
	 * Mixed rows for the recycler, EvaluationItem and EvaluationSubheading objects; onItemClicked
	 * inserts and removes a subheading's children in this list in place, so row positions shift as
	 * sections open and close.
	 */
	private ArrayList<Object> displayedresults;
	private ViewPager headerViewPager;
	private TextView testsCompleteText;
	private TextView testsAvailableText;
	/**
	 * Completion ring in the test-count header; setPercentageComplete swaps its drawable and then
	 * starts it as an Animatable.
	 */
	private AppCompatImageView testsCompleteProgressCircle;
	/**
	 * Stays null unless the trade header was built, and onResume uses that null to decide whether
	 * to register for trade callbacks.
	 */
	private AppCompatImageView progressCircle;
	/**
	 * Set from progressCircle's drawable in each trade callback after the image is swapped, and
	 * null until the first such callback.
	 */
	private Animatable progressAnimation;
	/**
	 * Written by onTradeQuoteReceived with TradeManager's primary value text; estimatedValue below
	 * is written by onTradeEstimateReceived with the primary estimate.
	 */
	private TextView quotedValue;
	private TextView estimatedValue;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle savedInstanceState) {
		// Inflated without attaching; the fragment framework adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.fragment_diagnostics_result, group,false);
		displayedresults = new ArrayList<>();
		// Starts empty when the session has no summary yet, because getTestsForDisplay then
		// returns an empty list without the extra rows.
		displayedresults.addAll(getTestsForDisplay());

		settingsAdapter = new DiagnosticsSettingsAdapter(getContext());
		ArrayList<View> resultHeaderViews = new ArrayList<>();
		final View resultHeaderOne, resultHeaderTwo;

		// Both headers are inflated in either mode, but only one is added to the pager; the count
		// views are looked up in the second header regardless of mode.
		resultHeaderOne = inflater.inflate(R.layout.results_header_1, null);
		resultHeaderTwo = inflater.inflate(R.layout.results_header_2, null);

		// show the trade value header when the trade engine is enabled
		if (settingsAdapter.tradeEnabled()) {
			// Only this page goes into the pager, so in trade mode the pager holds a single view.
			resultHeaderViews.add(resultHeaderOne);

			// These two fields are assigned only in this branch, so they remain null in non-trade
			// mode.
			quotedValue = (TextView) resultHeaderOne.findViewById(R.id.result_estimated_value);
			estimatedValue = (TextView) resultHeaderOne.findViewById(R.id.result_current_value);

			TextView estimateLearnMore = (TextView) resultHeaderOne.findViewById(R.id.estimate_find_out_more);
			// OR-ing the flag adds underlining to the link text while keeping the paint flags
			// already set.
			estimateLearnMore.setPaintFlags(estimateLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			TextView actualLearnMore = (TextView) resultHeaderOne.findViewById(R.id.current_find_out_more);
			actualLearnMore.setPaintFlags(actualLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			// All four animator sets target the frame: flip-out 1 then flip-out 2 reveals the
			// explanation card, and flip-in 1 then flip-in 2 hides it; each second half is started
			// from the end of its first half.
			final FrameLayout estimateFrame = (FrameLayout) resultHeaderOne.findViewById(R.id.estimate_frame);
			final CardView estimateExplanation = (CardView) resultHeaderOne.findViewById(R.id.estimate_explanation_cardview);
			// Each frame loads its own sets because setTarget binds a set to one target.
			final AnimatorSet animatorSet1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
			animatorSet1.setTarget(estimateFrame);
			final AnimatorSet animatorSet2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
			animatorSet2.setTarget(estimateFrame);
			final AnimatorSet animatorSet3 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
			animatorSet3.setTarget(estimateFrame);
			final AnimatorSet animatorSet4 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
			animatorSet4.setTarget(estimateFrame);
			animatorSet1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					// The card becomes visible when the first half of the flip ends, so the second
					// half turns the frame back with the explanation showing.
					estimateExplanation.setVisibility(View.VISIBLE);
					animatorSet2.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			animatorSet3.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					// Hiding at the same midpoint mirrors the flip-out path, and this visibility
					// change is what the click handler reads to pick the direction next time.
					estimateExplanation.setVisibility(View.GONE);
					animatorSet4.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			estimateFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visibility is the only flip state: a hidden card means flip out, otherwise
					// flip back. It changes only at the half-way point of each flip.
					if (estimateExplanation.getVisibility() != View.VISIBLE) {
						animatorSet1.start();
					}
					else {
						animatorSet3.start();
					}
				}
			});

			// Same four-step flip as the estimate frame, wired to the actual-value frame and its
			// own explanation card.
			final FrameLayout actualValueFrame = (FrameLayout) resultHeaderOne.findViewById(R.id.actual_value_frame);
			final CardView actualValueExplanation = (CardView) resultHeaderOne.findViewById(R.id.actual_value__explanation_cardview);
			final AnimatorSet animatorSet01 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
			animatorSet01.setTarget(actualValueFrame);
			final AnimatorSet animatorSet02 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
			animatorSet02.setTarget(actualValueFrame);
			final AnimatorSet animatorSet03 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
			animatorSet03.setTarget(actualValueFrame);
			final AnimatorSet animatorSet04 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
			animatorSet04.setTarget(actualValueFrame);
			animatorSet01.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					actualValueExplanation.setVisibility(View.VISIBLE);
					animatorSet02.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			animatorSet03.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					actualValueExplanation.setVisibility(View.GONE);
					animatorSet04.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			actualValueFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actualValueExplanation.getVisibility() != View.VISIBLE) {
						animatorSet01.start();
					}
					else {
						animatorSet03.start();
					}
				}
			});

			// Assigned only in trade mode; its non-null value later tells onResume that the trade
			// views exist.
			progressCircle = (AppCompatImageView) resultHeaderOne.findViewById(R.id.test_result_icon);
		}
		else {
			// Non-trade mode shows the test-count header as the only pager page, leaving
			// quotedValue, estimatedValue and progressCircle null.
			resultHeaderViews.add(resultHeaderTwo);

			FrameLayout numTestsFrame = (FrameLayout) resultHeaderTwo.findViewById(R.id.total_tests_frame);

			TextView availableLearnMore = (TextView) resultHeaderTwo.findViewById(R.id.tests_available_find_out_more);
			availableLearnMore.setPaintFlags(availableLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			TextView completeLearnMore = (TextView) resultHeaderTwo.findViewById(R.id.tests_complete_find_out_more);
			completeLearnMore.setPaintFlags(completeLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			// Flip set for the total-tests frame, built the same way as the trade header's frames.
			final CardView totalTestsExplanation = (CardView) resultHeaderTwo.findViewById(R.id.total_tests_explanation_cardview);
			final AnimatorSet animatorSet1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
			animatorSet1.setTarget(numTestsFrame);
			final AnimatorSet animatorSet2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
			animatorSet2.setTarget(numTestsFrame);
			final AnimatorSet animatorSet3 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
			animatorSet3.setTarget(numTestsFrame);
			final AnimatorSet animatorSet4 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
			animatorSet4.setTarget(numTestsFrame);
			animatorSet1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					totalTestsExplanation.setVisibility(View.VISIBLE);
					animatorSet2.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			animatorSet3.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					totalTestsExplanation.setVisibility(View.GONE);
					animatorSet4.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			numTestsFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (totalTestsExplanation.getVisibility() != View.VISIBLE) {
						animatorSet1.start();
					}
					else {
						animatorSet3.start();
					}
				}
			});

			// Second flip set, for the completed-tests frame and its own explanation card.
			FrameLayout currentTestsFrame = (FrameLayout) resultHeaderTwo.findViewById(R.id.current_tests_frame);
			final CardView currentTestsExplanation = (CardView) resultHeaderTwo.findViewById(R.id.current_tests_explanation_cardview);
			final AnimatorSet animatorSet01 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
			animatorSet01.setTarget(currentTestsFrame);
			final AnimatorSet animatorSet02 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
			animatorSet02.setTarget(currentTestsFrame);
			final AnimatorSet animatorSet03 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
			animatorSet03.setTarget(currentTestsFrame);
			final AnimatorSet animatorSet04 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
			animatorSet04.setTarget(currentTestsFrame);
			animatorSet01.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					currentTestsExplanation.setVisibility(View.VISIBLE);
					animatorSet02.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			animatorSet03.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(Animator animation) {
					currentTestsExplanation.setVisibility(View.GONE);
					animatorSet04.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			currentTestsFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentTestsExplanation.getVisibility() != View.VISIBLE) {
						animatorSet01.start();
					}
					else {
						animatorSet03.start();
					}
				}
			});
		}

		headerViewPager = (ViewPager) v.findViewById(R.id.header_view_pager);
		headerViewPager.setAdapter(new ResultsHeaderAdapter(resultHeaderViews));
		// Looked up outside both branches, so setPercentageComplete finds non-null views in either
		// mode.
		testsAvailableText = (TextView)resultHeaderTwo.findViewById(R.id.result_tests_available_text);
		testsCompleteText = (TextView)resultHeaderTwo.findViewById(R.id.result_tests_complete_text);
		testsCompleteProgressCircle = (AppCompatImageView)resultHeaderTwo.findViewById(R.id.result_tests_complete_icon);

		resultRecycler = (RecyclerView) v.findViewById(R.id.test_results_recycler);
		resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter is given this same list object, so in-place changes made by onItemClicked
		// appear once the adapter is notified.
		resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
		resultAdapter.setItemClickListener(this);
		resultRecycler.setAdapter(resultAdapter);
		AppCompatButton aB = (AppCompatButton) v.findViewById(R.id.run_all_tests_button);
		aB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAllTests();
			}
		});

		return v;
	}

	/**
	 * Refreshes the session's background results before opening the all-tests intro; if either
	 * step throws NotAvailableException, a toast with the string form of TestType.ALL is shown
	 * instead.
	 */
	private void runAllTests() {
		try {
			DiagnosticsSession.get(context).refreshBackgroundTestResults();
			IntroLauncher.launch(context, IntroType.ALL);
		}
		catch (NotAvailableException ex) {
			Toast.makeText(context, TestType.ALL + " not available", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Writes the available and completed counts into the header, then chooses a ring drawable from
	 * the rounded percentage; each of the three calls rebuilds the display list.
	 */
	public void setPercentageComplete() {

		int testsAvailable = getNumberTestsAvailable();
		int testsComplete = getNumberTestsComplete();
		testsAvailableText.setText(String.valueOf(testsAvailable));
		testsCompleteText.setText(String.valueOf(testsComplete));

		Long percentComplete = getPercentageTestsComplete();
		Log.d("TESTPERCENTAGE", String.valueOf(percentComplete));

		// Ranges: (0,40] uses the 30 drawable, (40,60] the 50, (60,80] the 70, (80,100) the 85 and
		// exactly 100 the 100. At 0 no image is set, so the ring keeps its previous drawable.
		// Example: 7 of 9 passed gives 77.78, rounded to 78, which selects the 70 drawable.
		if(percentComplete > 0 && percentComplete <= 40) testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
		else if(percentComplete > 40 && percentComplete <= 60) testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
		else if(percentComplete > 60 && percentComplete <=80) testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
		else if(percentComplete > 80 && percentComplete < 100) testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
		else if(percentComplete == 100L) testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);

		// The drawable is read back after setImageResource because that call installs a new
		// drawable; it is started only when idle, so a repeat call does not restart a running
		// animation.
		Animatable progressAnimationTestsComplete = ((Animatable) testsCompleteProgressCircle.getDrawable());
		if (!progressAnimationTestsComplete.isRunning()) {
			progressAnimationTestsComplete.start();
		}

	}

	/**
	 * Requires progressAnimation to be set first; both trade callbacks assign it just before
	 * calling here.
	 */
	public void startTradeValueProgress() {
		if(!progressAnimation.isRunning()) {
			progressAnimation.start();
		}
	}

	@Override
	public void onTestResult(TestResult testResult) {
		// Replaces the list and adapter wholesale; unlike refreshResults, this runs even when the
		// session summary is empty and then leaves an empty list.
		displayedresults = new ArrayList<>();
		displayedresults.addAll(getTestsForDisplay());
		resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);

		resultAdapter.setItemClickListener(this);
		resultRecycler.setAdapter(resultAdapter);

		// Asks TradeManager for its value message, then refreshes the count header so the new
		// result is included.
		TradeManager.getInstance(getContext()).getValueMessage();
		setPercentageComplete();
	}

	/**
	 * Counts every row of type "BOOLEAN" in a freshly built display list, so each call re-runs
	 * getTestsForDisplay.
	 */
	public int getNumberTestsAvailable() {
		int availableTests = 0;
		for(EvaluationItem item : getTestsForDisplay()) {
			if(item.type.equals("BOOLEAN")) {
				availableTests++;
			}
		}
		return availableTests;
	}

	/**
	 * A completed test is a "BOOLEAN" row whose state is "PASSED"; rows in any other state count
	 * only toward the available total.
	 */
	public int getNumberTestsComplete() {
		int passedTests = 0;
		for(EvaluationItem item : getTestsForDisplay()) {
			if(item.type.equals("BOOLEAN") && item.state.equals("PASSED")) {
				passedTests++;
			}
		}
		return passedTests;
	}

	/**
	 * Returns 0 when no tests are available instead of dividing by zero; otherwise returns the
	 * passed share as a whole percent, rounded half up by Math.round, so 1 of 8 (12.5) gives 13.
	 */
	public long getPercentageTestsComplete() {

		int availableTests = getNumberTestsAvailable();
		int testsComplete = getNumberTestsComplete();
		if(availableTests == 0) return 0;
		else {
			double percentage = (double)testsComplete / (double)availableTests * 100.00;
			long roundedPercentage = Math.round(percentage);
			return roundedPercentage;
		}

	}

	/**
	 * Requests the phone and accounts permissions once this page is selected.
	 */
	@Override
	public void selected() {
		// Both permissions are requested together if either one is missing, and the outcome
		// arrives through onRequestPermissionsResult.
		super.selected();
		if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) ||
					!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
			PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE, UserPermission.ACCOUNTS});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is refreshed before subscribing, so results that arrive afterwards rebuild it
		// through onTestResult.
		refreshResults();
		TestResultBus.subscribeToTestResults(this);
		// The trade callbacks need the trade header views, which exist only if the view was made in trade mode.
		if (progressCircle != null) {
			TradeManager.getInstance(getContext()).registerEstimateInfo(this);
			TradeManager.getInstance(getContext()).registerQuoteInfo(this);
		}
		// Quotes are requested in both modes with the current or stored device trade info, though
		// only trade mode registers to receive them here.
		TradeManager.getInstance(getContext()).requestQuotes(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());

		// Runs on every resume, so the count header reflects results gathered while the fragment
		// was paused.
		setPercentageComplete();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Both trade listeners are unregistered in either mode, including non-trade mode where
		// onResume did not register them.
		TestResultBus.unsubscribeFromTestResults(this);
		TradeManager.getInstance(getContext()).unregisterEstimateInfo(this);
		TradeManager.getInstance(getContext()).unregisterQuoteInfo(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//check again whether both permissions were granted
		if (PermissionHelper.hasPermission(context, UserPermission.PHONE) &&
					PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
			//refresh the lock state and the displayed results now that the permissions are granted
			DiagnosticsSession.get(context).refreshDeviceLockState();
			// Rebuilds the rows, so the carrier and IMEI rows that showed the permission-needed
			// text are read again from the provider.
			refreshResults();
		}
	}

	/**
	 * Keeps the current rows when the session has no results; otherwise refills the same list
	 * object and installs a new adapter on it.
	 */
	private void refreshResults() {
		if (getTestsForDisplay().isEmpty()) return;
		displayedresults.clear();
		displayedresults.addAll(getTestsForDisplay());
		resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);

		resultAdapter.setItemClickListener(this);
		resultRecycler.setAdapter(resultAdapter);

	}

	/**
	 * Builds the display rows from the session's summary list, appending model, carrier, IMEI and
	 * a next-steps row of type "EPIC" to the list the session returned. An empty summary yields a
	 * new empty list with none of the extra rows.
	 */
	private ArrayList<EvaluationItem> getTestsForDisplay() {
		EvaluationItem carrier;
		EvaluationItem imei;

		TestResultProvider dataProvider = new TestResultProvider(context);

		ArrayList<EvaluationItem> itemList = DiagnosticsSession.get(getContext()).getResultSummaryList();
		if(itemList.isEmpty()) return new ArrayList<>();
		else {
			//Model
			EvaluationItem model = new EvaluationItem();
			model.id = "DEVICE_NAME";
			model.title = context.getString(R.string.health_checker__model);
			String marketingName = Hub.getSettings(context).getMarketingName();
			// The model text is the marketing name, a space and the storage value.
			model.text = marketingName + " " + StorageUtils.getStorage();
			model.state = "PASSED";

			itemList.add(model);

			//Carrier
			carrier = new EvaluationItem();
			carrier.id = "DEVICE_CARRIER";
			String operatorName = dataProvider.getOperatorNameResult();
			carrier.title = context.getString(R.string.health_checker__carrier);
			// The provider reports its cases as strings, matched ignoring case: "UNKNOWN" becomes
			// the localized unknown text with INDETERMINATE state, "STATE_PERMISSION_NEEDED" keeps
			// that state with the permission text, and any other value is shown as the operator
			// name and marked PASSED.
			if(operatorName.equalsIgnoreCase("UNKNOWN") ) {
				carrier.text = context.getString(R.string.health_checker__unknown);
				carrier.state = "INDETERMINATE";
			}
			else if(operatorName.equalsIgnoreCase("STATE_PERMISSION_NEEDED")) {
				carrier.text = "Permission needed";
				carrier.state = "STATE_PERMISSION_NEEDED";
			}
			else {
				carrier.text = operatorName;
				carrier.state = "PASSED";
			}

			itemList.add(carrier);

			//IMEI
			imei = new EvaluationItem();
			imei.id = "DEVICE_IMEI";
			imei.title = context.getString(R.string.health_checker__imei);
			String imeiNumber = dataProvider.getImeiResult();
			// IMEI has only two cases: the permission marker, or a value shown as is and marked
			// PASSED.
			imei.text = imeiNumber.equalsIgnoreCase("STATE_PERMISSION_NEEDED") ? "Permission needed" : imeiNumber;
			imei.state = imeiNumber.equalsIgnoreCase("STATE_PERMISSION_NEEDED") ? "STATE_PERMISSION_NEEDED" : "PASSED";

			itemList.add(imei);

			EvaluationItem nextSteps = new EvaluationItem();

			// Reads the stored outcome for the primary trade-in feature; its QUOTEID value fills
			// the instructions format.
			Outcome outcome = (new OutcomeDao(context)).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);

			String text = "";
			if (outcome != null) {
				text = String.format(context.getString(R.string.health_checker__next_steps_instructions),
					outcome.getValue("QUOTEID"));
			}

			String sanitized = context.getString(R.string.health_checker__next_steps_generic);

			DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
			boolean tradeEnabled = settingsAdapter.tradeEnabled();

			// Without trade the generic text is used; with trade it is the formatted instructions,
			// or an empty string when no outcome is stored.
			nextSteps.text = !tradeEnabled ? sanitized : text;
			nextSteps.type = "EPIC";

			itemList.add(nextSteps);
		}
		return itemList;
	}

	@Override
	public void onItemClicked(int position) {
		Log.d("ITEMCLICKLISTENER", "Item clicked... " + position);
		// Only subheadings with children react: a tap inserts the children right after the
		// subheading, or removes them if they are shown.
		if(displayedresults.get(position) instanceof EvaluationSubheading) {
			EvaluationSubheading subheaderClicked;
			subheaderClicked = (EvaluationSubheading)displayedresults.get(position);
			if(subheaderClicked.items != null && subheaderClicked.items.size() > 0) {
				if(!subheaderClicked.itemsShown) {
					displayedresults.addAll(position + 1, subheaderClicked.items);
					resultAdapter.notifyItemRangeInserted(position + 1, subheaderClicked.items.size());
					subheaderClicked.itemsShown = true;
				}
				else {
					// removeAll drops the children by equality, while the notify range assumes
					// they sit directly after the subheading as expansion placed them; the
					// itemsShown flag keeps insert and remove alternating.
					displayedresults.removeAll(subheaderClicked.items);
					resultAdapter.notifyItemRangeRemoved(position + 1, subheaderClicked.items.size());
					subheaderClicked.itemsShown = false;
				}
			}
		}
	}

	@Override
	public void onChevronClicked(int position) {
		Object object = displayedresults.get(position);
		// Only EvaluationItem rows carry a test id, so taps on other row types are ignored.
		if(!(object instanceof EvaluationItem)) return;

		EvaluationItem item = (EvaluationItem)object;

		Log.d("CHEVRONCLICKED", item.id);
		try {
			// The four hardware button ids launch a test directly, glass and touch open an intro
			// first, and any other id does nothing.
			switch(item.id) {
				case "DEVICE_BUTTON_POWER":
						TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_POWER);
					break;
				case "DEVICE_BUTTON_VOLUME_UP":
						TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_UP);
					break;
				case "DEVICE_BUTTON_VOLUME_DOWN":
						TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN);
					break;
				case "DEVICE_BUTTON_HOME":
						TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_HOME);
					break;
				case "DEVICE_GLASS":
						IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
					break;
				case "DEVICE_TOUCH":
						IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
					break;
				default:
					break;
			}
		}
		catch(NotAvailableException ex) {
			// The toast names the row id whose test or intro could not be launched.
			Toast.makeText(context, item.id + " not available", Toast.LENGTH_LONG).show();
		}
	}



	@Override
	public void onTradeQuoteReceived(TradeInfoResults tradeQuoteInfo) {

		// The text comes from TradeManager's current state rather than from the callback argument.
		quotedValue.setText(TradeManager.getInstance(getContext()).getPrimaryValueText());

		// TradeManager's percentage selects the ring drawable with the same ranges as
		// setPercentageComplete; null, values at or below 0, and values over 100 leave the current
		// drawable.
		Double percentComplete = TradeManager.getInstance(getContext()).getPercentage();
		Log.d("TRADEPERCENTAGE", String.valueOf(percentComplete));

		if(percentComplete != null) {
			if (percentComplete > 0 && percentComplete <= 40)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
			else if (percentComplete > 40 && percentComplete <= 60)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
			else if (percentComplete > 60 && percentComplete <= 80)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
			else if (percentComplete > 80 && percentComplete < 100)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
			else if (percentComplete == 100)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
		}
		// The drawable is read again after any swap and started if idle; progressCircle is
		// non-null here because this listener is registered only when the trade header was built.
		progressAnimation = ((Animatable) progressCircle.getDrawable());
		startTradeValueProgress();
	}

	/**
	 * A failed quote changes nothing on screen.
	 */
	@Override
	public void onTradeQuoteFailed(RetrofitError retrofitError) {

	}

	@Override
	public void onTradeEstimateReceived(TradeInfo tradeInfo) {

		// The estimate string also comes from TradeManager, not from the TradeInfo argument.
		String priceString = TradeManager.getInstance(getContext()).getPrimaryEstimate();
		estimatedValue.setText(priceString);

		// Same ring update as for a quote, so whichever trade callback arrives last decides the
		// ring drawable.
		Double percentComplete = TradeManager.getInstance(getContext()).getPercentage();
		Log.d("TRADEPERCENTAGE", String.valueOf(percentComplete));

		if(percentComplete != null) {
			if (percentComplete > 0 && percentComplete <= 40)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
			else if (percentComplete > 40 && percentComplete <= 60)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
			else if (percentComplete > 60 && percentComplete <= 80)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
			else if (percentComplete > 80 && percentComplete < 100)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
			else if (percentComplete == 100)
				progressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
		}
		progressAnimation = ((Animatable) progressCircle.getDrawable());
		startTradeValueProgress();

	}

	/**
	 * A failed estimate leaves the header as it is.
	 */
	@Override
	public void onTradeEstimationFailed(RetrofitError retrofitError) {

	}
}
