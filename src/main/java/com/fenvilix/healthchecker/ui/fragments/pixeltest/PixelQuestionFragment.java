/*
 * Records the user's yes/no verdict for the DEVICE_PIXELS test and then moves the player on.
 * onCreateView inflates the layout, keeps the views in fields and wires the buttons. Either answer
 * button, or the Yes/No of the skip dialog, goes through completeTest. completeTest locks the
 * controls, shows a pass or fail status, publishes a TestResult on TestResultBus and calls
 * goNextWithDelay. The dialog's skip choice instead stores a skipped state and calls goNext
 * directly. completeTest relies on onCreateView having run and found positiveButton,
 * negativeButton and captionText, since it uses them without null checks.
 */
package com.fenvilix.healthchecker.ui.fragments.pixeltest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

public class PixelQuestionFragment extends TestBaseFragment {
    private View view;
    private Button negativeButton;
    private Button positiveButton;
    private TextView captionText;
    private Button skipButton;
    private Button retryButton;

    /**
     * The ran flag is stored as soon as the page is selected, before any answer, so it is set even
     * when the user later skips.
     */
    @Override
    public void selected() {
        super.selected();

        //mark pixel test as ran
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setDeadPixelTestRan(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because showResultStatusView looks its status views up in this layout on
        // each call.
        view = inflater.inflate(R.layout.fragment_pixel_question, container, false);

        positiveButton = (Button) view.findViewById(R.id.positiveBtn);
        negativeButton = (Button) view.findViewById(R.id.negativeBtn);
        retryButton = (Button) view.findViewById(R.id.retryTestBtn);

        skipButton = (Button) view.findViewById(R.id.skipButton);
        captionText = (TextView) view.findViewById(R.id.captionText);

        // Each listener is attached only if its view exists in the layout; a missing skip or retry
        // button leaves that action unavailable.
        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSkipDialog();
                }
            });
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen button gets the selected colours and the other is reset to the
                    // outline drawable and dark text, so only one answer looks selected;
                    // completeTest(true) then records PASSED.
                    if (retryButton != null) {
                        retryButton.setVisibility(View.INVISIBLE);
                    }
                    positiveButton.setBackgroundColor(ContextCompat.getColor(context, R.color.answer_selected_btn_color));
                    positiveButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));

                    if (negativeButton != null) {
                        negativeButton.setBackgroundResource(R.drawable.rectangle_alt);
                        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));
                    }
                    completeTest(true);
                }
            });
        }

        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the positive handler: highlights this button, resets the other and
                    // records FAILED through completeTest(false).
                    if (retryButton != null) {
                        retryButton.setVisibility(View.INVISIBLE);
                    }
                    negativeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.answer_selected_btn_color));
                    negativeButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));

                    if (positiveButton != null) {
                        positiveButton.setBackgroundResource(R.drawable.rectangle_alt);
                        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));
                    }
                    completeTest(false);
                }
            });
        }

        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry records nothing; it only asks the player's navigation stack for its
                    // first() entry.
                    getPlayer().nav().getStack().first();
                }
            });
        }

        return view;
    }

    /**
     * getActivity() is needed to build the dialog, so nothing is shown once the fragment is
     * detached. In this dialog Yes records FAILED and No records PASSED, the opposite pairing to
     * the positive and negative buttons on the page.
     */
    private void showSkipDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(context.getString(R.string.health_checker__see_any_defects))
                .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        completeTest(false);
                    }
                })
                .setNegativeButton(context.getString(R.string.common__no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        completeTest(true);
                    }
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    // Skip stores a skipped state instead of a PASSED/FAILED result and calls
                    // goNext directly, so the DEAD_PIXEL_TEST_COMPLETE event sent by
                    // goNextWithDelay is not raised on this path.
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        setResultStateOnSkip(context, TestResultType.DEVICE_PIXELS);
                        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_SKIP);
                        alertDialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .create();
        // Touches outside the dialog do not dismiss it, so a stray tap cannot leave the test
        // unanswered.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Hides skip and retry and disables both answer buttons so a second tap cannot publish a
     * second result, then shows the status and publishes before the delayed move on. For example
     * completeTest(false) shows the red cross with the incorrect text and publishes state FAILED.
     */
    private void completeTest(boolean isAnswerPositive) {
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);

        captionText.setText(context.getResources().getString(R.string.health_checker__pixel_test));

        if (isAnswerPositive) {
            showResultStatusView("PASSED");
            setResult("PASSED");
        } else {
            showResultStatusView("FAILED");
            setResult("FAILED");
        }
        goNextWithDelay();
    }

    //sets icon and text
    private void showResultStatusView(String answerResult) {
        // Views are looked up on each call; if either is missing from the layout, or answerResult
        // is neither "PASSED" nor "FAILED", nothing changes.
        TextView titleTextView = (TextView) view.findViewById(R.id.statusTextView);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.statusImage);

        if (titleTextView == null || iconImageView == null) { return;}

        switch (answerResult) {
            case "PASSED":
                iconImageView.setImageResource(R.drawable.ic_tick_green);
                titleTextView.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
                titleTextView.setText(context.getString(R.string.health_checker__nice_work));
                break;

            case "FAILED":
                iconImageView.setImageResource(R.drawable.ic_x_red);
                titleTextView.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
                titleTextView.setText(context.getString(R.string.health_checker__incorrect));
                break;
        }
    }

    /**
     * Both answered paths pass through here, so the completion event is sent before the base class
     * schedules the move on.
     */
    @Override
    protected void goNextWithDelay() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_COMPLETE);
        super.goNextWithDelay();
    }

    /**
     * A null or empty state is ignored rather than published; otherwise the string is sent as the
     * DEVICE_PIXELS result on TestResultBus.
     */
    private void setResult(String result) {
        if (TextUtils.isEmpty(result)) {return;}

        TestResult testResult = new TestResult(TestResultType.DEVICE_PIXELS);
        testResult.setState(result);
        TestResultBus.onTestResult(testResult);
    }
}
