package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

/**
 * A Fragment that tells the user to look at their mirror
 */
public class CheckMirrorFragment extends PlayerBaseFragment {

    public CheckMirrorFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.check_mirror_view, container, false);

        //Gets views
        AppCompatButton introButton = (AppCompatButton) mainLayout.findViewById(R.id.startTestBtn);

        //Sets a click listener to return to the previous part
        if (introButton != null) {
            // The button pops the top entry off the navigation stack and goes back from it.
            introButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Go back
                    getPlayer().nav().getStack().pop().goBack();
                }
            });
        }

        return mainLayout;
    }
}
