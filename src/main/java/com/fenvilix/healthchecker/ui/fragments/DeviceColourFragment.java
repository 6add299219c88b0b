/*
 * Lets the user pick the device's colour from a list kept in settings and sends the choice to the
 * server. onCreateView parses the stored JSON colour list into a recycler. A row tap calls
 * updateDeviceColour, which shows a progress dialog and PUTs a DeviceDTO carrying the colour key.
 * On success the key is saved locally and the player moves on; on failure the dialog is removed
 * and an error alert is shown. unSelected removes the progress dialog whenever this part stops
 * being the selected one.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.adapters.ColourRecyclerAdapter;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceColourFragment extends PlayerBaseFragment {

    public DeviceColourFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_device_colour_selector, container, false);

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String colourList = settingsAdapter.getDeviceColourList();

        // With no stored colour list there is nothing to choose from. The part is skipped and the
        // unpopulated layout is returned.
        if (TextUtils.isEmpty(colourList)) {
            getPlayer().nav().goNext();
            return mainLayout;
        }

        // Declared final because the click listener indexes it by adapter position. For example,
        // position 2 sends the third parsed option.
        final List<ModelColourOption> colourOptions = GsonUtils.stringToArrayList(colourList, ModelColourOption[].class);

        RecyclerView recyclerView = (RecyclerView) mainLayout.findViewById(R.id.colourRecyclerView);
        ColourRecyclerAdapter recyclerAdapter = new ColourRecyclerAdapter(context, colourOptions);
        recyclerAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                ModelColourOption colourOption = colourOptions.get(position);
                updateDeviceColour(colourOption);
            }

            @Override
            public void onChevronClicked(int position) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recyclerAdapter);

        return mainLayout;
    }

    /**
     * Calls the webservice to update the device colour
     *
     * @param colourOption the colour chosen by the user
     */
    private void updateDeviceColour(final ModelColourOption colourOption) {

        // The tag code from settings serves as the device id in the update request.
        String deviceUnitId = Hub.getSettings(context).getTagCode();
        DeviceDTO dto = new DeviceDTO();
        // Only the colour is set on the DTO, and it carries the option's key.
        dto.setColour(colourOption.getKey());

        //Add the modal dialog
        if (getActivity() != null) {
            // The dialog is added only while the fragment still has an activity, because it needs
            // that activity's fragment manager.
            ProgressDialog.add(getActivity().getSupportFragmentManager());
        }

        new UpdateDeviceService(context).put(deviceUnitId, dto, new Callback() {
            @Override
            public void success(Object o, Response response) {
                //Check we are showing
                if (isSelected() && isAdded()) {
                    // The response can arrive after the user has left this part. The isSelected
                    // and isAdded checks stop a late response from saving or navigating. The
                    // progress dialog is not removed here; unSelected removes it.
                    DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
                    adapter.setSelectedDeviceColour(colourOption.getKey());
                    getPlayer().nav().goNext();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                //Check we are showing
                if (isAdded() && isSelected()) {
                    //Remove the modal dialog
                    if (getActivity() != null) {
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                    }
                    //show error
                    String errorMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                    // The error text is chosen from the Retrofit error kind. Cancel is disabled,
                    // so the alert closes only through its OK button.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle)
                            .setMessage(errorMsg)
                            .setCancelable(false)
                            .setPositiveButton(context.getText(R.string.common__ok), null)
                            .create();

                    alertDialog.show();
                }

            }
        });
    }

    /**
     * Removing the dialog here covers both a successful update followed by navigation and the user
     * leaving while a request is still pending.
     */
    @Override
    public void unSelected() {
        super.unSelected();

        //Remove the modal dialog
        if (getActivity() != null) {
            ProgressDialog.remove(getActivity().getSupportFragmentManager());
        }

    }
}
