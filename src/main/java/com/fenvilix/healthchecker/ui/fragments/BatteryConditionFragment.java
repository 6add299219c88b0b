/*
 * Asks the user whether the battery holds its charge and records the answer on the session's
 * UsageSummary. onCreateView inflates the layout and keeps it in view. It then starts a one-shot
 * battery broadcast read that fills in the current level, and highlights Yes or No from any answer
 * already stored. onClick writes the chosen answer into usageSummary and advances the player,
 * while the Continue button advances without changing it. BatteryConditionCompleteEvent decides
 * whether the player goes next or cancels when this part ends.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

/**
 * Fragment used to ask the user if their battery is holding charge
 */
public class BatteryConditionFragment extends PlayerBaseFragment implements View.OnClickListener {
    /**
     * Kept so the battery receiver, which runs outside onCreateView, can find the subtitle
     * TextView in the inflated layout.
     */
    View view = null;
    Button yesButton = null;
    Button noButton = null;
    /**
     * Taken from DiagnosticsSession in onCreateView. The receiver reads it as a fallback, and
     * onClick writes the user's answer onto it.
     */
    UsageSummary usageSummary = null;
    private enum AnswerOption { YES , NO }

    public BatteryConditionFragment() {

    }

    /**
     * Attached by class to the battery condition play that GenericResultsFragment launches for the
     * DEVICE_POWERS_UP row.
     */
    public static class BatteryConditionCompleteEvent implements ICompleteEvent {

        public BatteryConditionCompleteEvent() {

        }

        @Override
        public void onEvent(Context context, IPlayer player, boolean selected) {
            // A selected part moves the player on to its next part; otherwise navigation is
            // cancelled.
            if (selected) {
                player.nav().goNext();
            }
            else {
                player.nav().cancel();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.fragment_battery_condition_view, container, false);

        view = mainLayout;

        // This runs before usageSummary is assigned. The receiver reads usageSummary only when the
        // delivered intent is null.
        displayBatteryCurrentLevel();

        DiagnosticsSettingsAdapter diagnosticsSettings = new DiagnosticsSettingsAdapter(context);
        int batteryCutOff = diagnosticsSettings.getBatteryPercentageCutoff();
        int batteryUptimeCutoff = diagnosticsSettings.getBatteryUptimeCutoff();

        usageSummary = DiagnosticsSession.get(context).getUsageResults();
        long uptime = usageSummary.getUptimeMinutes();
        String message = "";
        String originalMessage = getResources().getText(R.string.health_checker__battery_uptime_message).toString();
        originalMessage = String.format(originalMessage, batteryUptimeCutoff);
        if (uptime < 120) {
            message = getResources().getText(R.string.health_checker__battery_uptime_message_mins).toString();
            message = String.format(message, uptime);
        }
        else if (uptime < 2880) {
            message = getResources().getText(R.string.health_checker__battery_uptime_message).toString();
            message = String.format(message, (uptime/60));
        }
        else {
            message = getResources().getText(R.string.health_checker__battery_uptime_message_days).toString();
            message = String.format(message, (uptime/1440));
        }
        yesButton = (Button) mainLayout.findViewById(R.id.batteryConditionOverrideYesButton);
        yesButton.setOnClickListener(this);

        noButton = (Button) mainLayout.findViewById(R.id.batteryConditionOverrideNoButton);
        noButton.setOnClickListener(this);

        // A null override counts as No, so before the user answers for the first time the No
        // button is highlighted.
        if (usageSummary.getBatteryHoldingCharge_Override() != null && usageSummary.getBatteryHoldingCharge_Override()) {
            selectButton(AnswerOption.YES);
        }
        else {
            selectButton(AnswerOption.NO);
        }

        AppCompatButton continueBtn = (AppCompatButton) mainLayout.findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(this);

        return mainLayout;
    }

    /**
     * Gets the current battery level from the battery changed broadcast and displays it
     */
    private void displayBatteryCurrentLevel() {


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the latest
        // battery state without waiting for a change.
        BroadcastReceiver batteryReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters on its first delivery, so the text is set once and not
                // on every later battery change.
                context.unregisterReceiver(this);

                String batteryPercentage = "";
                if (intent != null) {
                    int rawLevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);

                    // Example: level 37 with scale 50 gives 37*100/50 = 74. A missing extra or a
                    // scale of 0 leaves -1, and that -1 is shown as is.
                    int level = -1;  // percentage, or -1 for unknown
                    if (rawLevel >= 0 && scale > 0) {
                        level = rawLevel * 100 / scale;
                    }
                    batteryPercentage = Integer.toString(level);
                }
                else {
                    // When no intent is delivered, the percentage stored in the session's usage
                    // summary is shown instead.
                    batteryPercentage = usageSummary.getBatteryCurrentPercent().toString();
                }

                String message = getResources().getText(R.string.health_checker__battery_info_within_limits).toString();

                message = String.format(message, batteryPercentage);
                TextView txtMessage = (TextView)view.findViewById(R.id.questionSubTxt);
                txtMessage.setText(message);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);
    }


    /**
     * Paints the chosen answer with the selected colours and resets the other button to the
     * rectangle_alt background and dark text. This way exactly one of the two buttons looks
     * selected.
     */
    private void selectButton(AnswerOption option) {

        if (option == AnswerOption.YES) {
            yesButton.setBackgroundColor(ContextCompat.getColor(context, R.color.answer_selected_btn_color));
            yesButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));

            noButton.setBackgroundResource(R.drawable.rectangle_alt);
            noButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));

        }
        else {
            noButton.setBackgroundColor(ContextCompat.getColor(context, R.color.answer_selected_btn_color));
            noButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));

            yesButton.setBackgroundResource(R.drawable.rectangle_alt);
            yesButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The three ids are distinct, so at most one branch runs per click even though these are
     * separate if statements.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Continue advances without touching the override, so the stored answer is kept as is,
        // including null if the user never answered.
        if (viewId == R.id.continue_button) {
            getPlayer().goNext();
        }

        if (viewId == R.id.batteryConditionOverrideYesButton) {
            selectButton(AnswerOption.YES);
            // Stored as a boxed Boolean. onCreateView treats a null value the same as FALSE when
            // choosing which button to highlight.
            usageSummary.setBatteryHoldingCharge_Override(Boolean.TRUE);
            getPlayer().goNext();
        }

        if (viewId == R.id.batteryConditionOverrideNoButton) {
            selectButton(AnswerOption.NO);
            usageSummary.setBatteryHoldingCharge_Override(Boolean.FALSE);
            getPlayer().goNext();
        }

    }
}
