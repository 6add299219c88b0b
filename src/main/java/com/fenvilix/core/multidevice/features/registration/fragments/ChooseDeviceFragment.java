/*
 * Lets the user pick one of the stored devices to re-attach, or follow the sign-up link instead.
 * The spinner is filled from DeviceDao when the view is created and again whenever the fragment is
 * selected. The devices list kept alongside it maps each spinner position back to its Device.
 * Submitting raises a progress event followed by a ReAttachDevice event carrying the chosen
 * device, while the sign-up link passes the saved device nickname to DeviceController.go.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceFragment extends PlayerBaseFragment implements IPlayFragment {
    View view;
    AppCompatButton submitButton;
    List<Device> devices;

    AppCompatSpinner deviceSpinner;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_adddevice_fragment, container, false);
        wireView();
        setDeviceList();
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        setDeviceList();
    }

    private void wireView() {
        deviceSpinner = (AppCompatSpinner) view.findViewById(R.id.spinnerDevices);
        submitButton = (AppCompatButton) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(view -> {
            if (deviceSpinner != null) {
                int idx = deviceSpinner.getSelectedItemPosition();
                // The spinner reports -1 when nothing is selected, which happens when the device
                // list is empty.
                if (idx == -1)
                    return;
                // Positions line up with devices because the adapter was built from this list in
                // the same order.
                Device device = devices.get(idx);
                processDeviceSelection(device);
            }
        });
        TextView signUpButton = (TextView) view.findViewById(R.id.sign_up_new_ac);
        signUpButton.setOnClickListener(view -> {
            RegSettings regSettings = new RegSettings(context);
            DeviceController.go(context, regSettings.getDeviceNickName());
        });
    }

    private void processDeviceSelection(Device device) {
        if (device != null)
            DeviceController.events(view.getContext()).raiseEvent(IProgressEvent.class).raiseEvent(ReAttachDevice.class, device);
    }

    private void setDeviceList() {
        // Returns early if selected() runs before onCreateView has built the view and found the
        // spinner.
        if (view == null || deviceSpinner == null)
            return;
        // Replaces the field, so the click handler always indexes the list that backs the current
        // adapter.
        devices = new DeviceDao(context).getDevices(0);
        List<String> spinnerDevices = new ArrayList<>();
        for (Device device : devices) {
            spinnerDevices.add(device.name);
        }
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerDevices);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(itemsAdapter);
        // With no devices, the spinner is hidden instead of being shown empty.
        if (devices.size() > 0)
            deviceSpinner.setVisibility(View.VISIBLE);
        else
            deviceSpinner.setVisibility(View.GONE);
    }
}
