package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Last page of the staff login: asks the staff member to hand the device back to the customer,
 * whose button completes the play.
 */
public class StaffHandBackFragment extends PlayerBaseFragment implements IPlayFragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.staff_handback_fragment, container, false);
        wireView();
        return view;
    }

    private void wireView() {
        Button doneButton = (Button) view.findViewById(R.id.handback_button);
        doneButton.setOnClickListener(v -> getPlayer().nav().complete());
    }
}
