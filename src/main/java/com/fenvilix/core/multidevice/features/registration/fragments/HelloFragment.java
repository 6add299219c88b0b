/*
 * Shows a simple retained layout whose submit button advances the player only when this fragment
 * is the last part of the play; on any other part the button is hidden.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class HelloFragment extends PlayerBaseFragment implements IPlayFragment
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.proto_hello_fragment, container, false);
    wireView();
    return view;
  }

  private void wireView()
  {
    View submitButton = view.findViewById(R.id.submit_button);

    // The layout may lack a submit button, in which case nothing is wired.
    if(submitButton!=null) {

      // The last part is position totalParts - 1. With 3 parts, position 2 gets the goNext
      // listener, while positions 0 and 1 hide the button.
      if (getPlayer().getPlayStats().getCurrentPosition()==getPlayer().getPlayStats().getTotalParts()-1)
        submitButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            getPlayer().goNext();
          }
        });
      else
        submitButton.setVisibility(View.INVISIBLE);
    }
  }

  View view;
}
