/*
 * Offers three choices on a gateway screen: open the login scene, open the account-creation scene,
 * or skip registration and log the skip. The fragment itself is the click listener for all three
 * buttons and dispatches on the clicked view's id.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class GatewayFragment extends PlayerBaseFragment implements View.OnClickListener, IPlayFragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.proto_gateway, container, false);
    wireView();
    return view;
  }

  private void wireView()
  {
    ((Button)view.findViewById(R.id.create_button)).setOnClickListener(this);
    ((Button)view.findViewById(R.id.login_button)).setOnClickListener(this);
    ((Button)view.findViewById(R.id.later_button)).setOnClickListener(this);
  }

  /**
   * Only the three wired ids are handled; a click from any other view matches no case and does
   * nothing.
   */
  @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
  @Override
  public void onClick(View v)
  {

    int id = v.getId();

    switch(id)
    {
      case R.id.login_button: getPlayer().launch(Hub.getInstance(context).getScene("Registration", "LOGIN")); break;
      case R.id.create_button: getPlayer().launch(Hub.getInstance(context).getScene("Registration", "CREATEACCOUNT")); break;
      case R.id.later_button:
        // Skipping starts before the event is logged; the label marks the gateway as the source.
        SkipRegController.go(context, "");
        AnalyticsTracker.sendAnalyticsEvent(context,RegistrationEvent.Registration_Skipped, "Skipped from gateway screen");
      break;
    }
  }

  /**
   * Assigned in onCreateView before wireView reads the buttons from it.
   */
  View view;
}
