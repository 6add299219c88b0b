package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.insurance.retrofit.ByodWS;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceValidationDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last screen of the insurance flow. It sends the usage summary of the finished tests for
 * validation once, keeps the outcome in the settings and shows it; continuing completes the play.
 */
public class AssessmentFragment extends PlayerBaseFragment {

    private static final String TAG = "AssessmentFragment";
    private static final String STATE_VALID = "VALID";
    private static final String STATE_INVALID = "INVALID";

    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assessment, container, false);

        resultText = (TextView) rootView.findViewById(R.id.assessment_result_text);
        showState(new DiagnosticsSettingsAdapter(context).getInsuranceResultsState());

        Button continueButton = (Button) rootView.findViewById(R.id.assessment_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayer().nav().complete();
            }
        });

        return rootView;
    }

    @Override
    public void selected() {
        super.selected();

        // An assessment already received is shown again rather than requested a second time.
        if (TextUtils.isEmpty(new DiagnosticsSettingsAdapter(context).getInsuranceResultsState())) {
            validate();
        }
    }

    private void validate() {
        if (isAdded() && getActivity() != null)
            ProgressDialog.add(getActivity().getSupportFragmentManager());

        new ByodWS(context).uploadTestResults(Hub.getSettings(context).getTagCode(), new Callback<InsuranceValidationDTO>() {
            @Override
            public void success(InsuranceValidationDTO insuranceValidationDTO, Response response) {
                String state = (insuranceValidationDTO != null && insuranceValidationDTO.isValid()) ? STATE_VALID : STATE_INVALID;
                new DiagnosticsSettingsAdapter(context).setInsuranceResultsState(state);

                if (!isAdded() || getActivity() == null)
                    return; // Nothing to do

                ProgressDialog.remove(getActivity().getSupportFragmentManager());
                showState(state);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "validate() failure: " + error.toString());

                if (!isAdded() || getActivity() == null)
                    return; // Nothing to do

                ProgressDialog.remove(getActivity().getSupportFragmentManager());
                showErrorDialog(ErrorResponse.getDefaultErrorString(context, error.getKind()));
            }
        });
    }

    private void showState(String state) {
        if (resultText == null)
            return;

        if (STATE_VALID.equals(state)) {
            resultText.setText(R.string.health_checker__assessment_passed);
        } else if (STATE_INVALID.equals(state)) {
            resultText.setText(R.string.health_checker__assessment_failed);
        } else {
            resultText.setText("");
        }
    }

    private void showErrorDialog(String errorStr) {
        if (getActivity() == null)
            return;

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                .setMessage(errorStr).setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        validate();
                    }
                }).create();
        alertDialog.show();
    }
}
