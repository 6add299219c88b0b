/*
 * Shows the terms screen with up to three actions. A staff link, shown only when registration
 * settings do not hide it, starts the staff login play. The agree button raises a progress event
 * and then a customer-settings event through TermsController. The terms link opens the translated
 * terms-of-use path in a web view play titled with the terms-of-service string.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class TermsFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.proto_terms_fragment, container, false);
        wireView();

        return this.view;
    }

    public void wireView() {

        RegSettings regSettings = RegSettings.get(context);
        // The link is made visible only here; when settings hide it, it keeps its visibility from
        // the layout and gets no click handler.
        if(!regSettings.isStaffLinkHidden()) {
            final View staffLink = this.view.findViewById(R.id.staffLinkTxtView);
            staffLink.setVisibility(View.VISIBLE);
            staffLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    PlayerActivity.run(TermsFragment.this.context, StaffLoginScene.get().getPlay(TermsFragment.this.context));
                }
            });
        }

        View nextButton =  this.view.findViewById(R.id.agree_button);
        // The agree button and terms link are optional in the layout, so each is wired only when
        // found.
        if(nextButton!=null){
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The events are raised in chain order: the progress event first, then the
                    // request for customer settings.
                    TermsController.events(TermsFragment.this.context).
                            raiseEvent(IProgressEvent.class).
                            raiseEvent(GetCustomerSettings.class);
                }
            });
        }


        TextView termsLink =  (TextView) this.view.findViewById(R.id.tsandcs_link);
        if(termsLink!=null) {
            termsLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The URL comes from the translated terms-of-use path, looked up through
                    // AboutContent each time the link is tapped.
                    String url = new AboutContent(context).getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
                    PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), url));
                }
            });
        }
    }
}
