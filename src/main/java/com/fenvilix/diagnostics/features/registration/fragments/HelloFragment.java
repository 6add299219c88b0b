/*
 * Turns the welcome screen into the start of device registration and activation. onCreateView
 * inflates the layout, and wireView styles three tappable texts and hooks the submit button. A tap
 * runs a callback chain: createDevice gets a tag code, createSubscription stores the subscription
 * and parses the returned config, and setUser and getUserDevices run when an email is stored. Each
 * step reads its state from SettingsAdapter instead of passing it along, so the tag code must be
 * saved before the next request reads it. A progress dialog stays up from the tap until config
 * parsing succeeds or any request before it fails.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelloFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Root of the inflated layout. It is set in onCreateView and read by wireView, so wireView
     * must run only after inflation.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation, so the pending network
        // callbacks below still point at a live fragment. The view is still inflated again each
        // time.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_hello_fragment, container, false);
        wireView();
        return view;
    }

    /**
     * Styles the terms, how-it-works and about texts and attaches their click handlers. It also
     * wires the submit button that starts registration.
     */
    private void wireView() {
        TextView textView = (TextView) view.findViewById(R.id.hello_terms_text);
        String str = "By tapping Let’s begin , you agree to our terms and conditions.";
        SpannableString ss1 = new SpannableString(str);
        // Spans are placed by searching for substrings. "Let" is found at 11 and "begin" at 17, so
        // the bold span is [11, 22) and covers "Let’s begin". If the sentence is edited so that a
        // search word is missing, indexOf returns -1 and setSpan throws.
        ss1.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf("Let"), str.indexOf("begin") +
                "begin".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same search: "terms" starts at 42 and "conditions" at 52, so the underline covers [42,
        // 62), which stops just before the final period.
        ss1.setSpan(new UnderlineSpan(), str.indexOf("terms"), str.indexOf("conditions") +
                "conditions".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss1);
        // The whole text view is clickable, not only the underlined words. A tap opens the
        // translated terms path in an in-app web view, titled with the terms-of-service string.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = new AboutContent(context).getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
                PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), uri));
            }
        });


        textView = (TextView) view.findViewById(R.id.hello_how_it_works_text);
        // Underlines the layout's own text from 0 to its length. Any text set later through
        // setText(String) would lose the underline.
        ss1 = new SpannableString(textView.getText());
        ss1.setSpan(new UnderlineSpan(), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss1);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the "FEATUREINTROSCENE" scene of the "Registration" hub and plays it in
                // a new player activity.
                Play sceneScreen = Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE");

                PlayerActivity.run(context, new PlayBuilder()
                        .play(sceneScreen)
                        .build());
            }
        });


        textView = (TextView) view.findViewById(R.id.hello_about_text);
        ss1 = new SpannableString(textView.getText());
        ss1.setSpan(new UnderlineSpan(), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss1);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = new AboutContent(context).getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
                PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), uri));
            }
        });

        View button = view.findViewById(R.id.submit_button);
        // The button is looked up by id and may be missing from this layout. In that case no
        // registration can be started from this screen.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the progress dialog before the first request. Every failure path
                    // before config parsing and both parse outcomes remove it again.
                    ProgressDialog.add(getActivity().getSupportFragmentManager());
                    createDevice(context);
                }
            });
        }

    }


    /**
     * Step one of registration. It gets a device tag code and then hands over to
     * createSubscription.
     */
    private void createDevice(Context context) {
        final SettingsAdapter settings = new SettingsAdapter(context);
        String tagCode = settings.getTagCode();
        // A stored tag code means the device was already created, for example on a retry after a
        // failed subscription. In that case the device post is skipped, and no second device is
        // registered.
        if (!TextUtils.isEmpty(tagCode)) {
            createSubscription(context);
        } else {
            // Builds the device description with an empty string argument and an empty name.
            DeviceDTO device = RegisterUtils.createDto(context, "");
            device.setName("");
            CreateDeviceService service = new CreateDeviceService(context);
            service.post(device, new Callback<DeviceAccessDTO>() {
                @Override
                public void success(DeviceAccessDTO deviceAccess, Response response) {
                    // Persists the tag code first, because createSubscription reads it back from
                    // settings rather than taking it as a parameter.
                    settings.setTagCode(deviceAccess.getTagCode());
                    createSubscription(context);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A null activity means the fragment is detached. There is then no fragment
                    // manager to remove the dialog from and no host for the alert, so the callback
                    // returns.
                    if (getActivity() == null) {
                        return;
                    }
                    ProgressDialog.remove(getActivity().getSupportFragmentManager());
                    Alerts.alertDialog(getActivity(), "", "Server error");
                }
            });
        }
    }

    /**
     * Step two of registration. It subscribes the tag code for the stored brand and device type,
     * then stores the result, applies the config and server settings, and links a user when an
     * email is known.
     */
    private void createSubscription(final Context context) {
        final SettingsAdapter settings = new SettingsAdapter(context);
        CreateSubscriptionDTO dto = new CreateSubscriptionDTO();
        dto.setCustomer(settings.getBrandId());
        dto.setProductCode(settings.getDeviceType());


        CreateSubscriptionService service = new CreateSubscriptionService(context);
        service.post(settings.getTagCode(), dto, new Callback<SubscriptionSettingsDTO>() {
            @Override
            public void success(SubscriptionSettingsDTO settingsDTO, Response response) {
                // Stores the subscription id from the response. The expiry below is written only
                // when the server sends one; otherwise any expiry already stored is left
                // unchanged.
                settings.setSubscriptionId(settingsDTO.getSubscriptionDTO().getSubscriptionId());
                if(settingsDTO.getSubscriptionDTO().getExpiry() != null) {
                    settings.setSubscriptionExpiry(settingsDTO.getSubscriptionDTO().getExpiry().getTime());
                }
                ConfigDTO configDTO = settingsDTO.getConfigDTO();
                ConfigParser configParser = new ConfigParser(context);

                // Only the parse outcome controls the dialog and navigation. Success marks the hub
                // activated, raises the activation event, then closes the dialog and moves the
                // player to its next screen.
                configParser.parse(configDTO, new ITaskHandler() {
                    @Override
                    public void succeed() {
                        Hub.getSettings(context).setActivated(true);
                        Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                        getPlayer().goNext();
                    }

                    @Override
                    public void fail() {
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                        Alerts.alertDialog(getActivity(), "", "Server error");
                    }
                });

                // Runs after parse() returns. Whether that is before or after the handler above
                // fires depends on how ConfigParser runs its task.
                readCustomerSettings(context, settingsDTO.getCustomerDto());

                // Linking the device to a user is optional and happens only when an email was
                // stored earlier. Its outcome does not affect the dialog or navigation.
                if (!TextUtils.isEmpty(settings.getEmail())) {
                    setUser(context);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                ProgressDialog.remove(getActivity().getSupportFragmentManager());
                Alerts.alertDialog(getActivity(), "", "Server error");
            }
        });
    }


    /**
     * Posts the stored email against the current tag code. On success it fetches all devices for
     * that email.
     */
    private void setUser(final Context context){
        final SettingsAdapter settings = new SettingsAdapter(context);
        String email = settings.getEmail();
        SetDeviceUserDTO userDTO = new SetDeviceUserDTO () ;
        userDTO.setEmail(email);

        SetDeviceUserService setDeviceUserService = new SetDeviceUserService(context);

        setDeviceUserService.post(settings.getTagCode(), userDTO, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                getUserDevices(context);
            }

            // A failure here ends the chain quietly. No dialog or alert is shown, and
            // getUserDevices is not called.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Fetches the set of devices registered to the stored email. It hands them to Core, which adds
     * them using the context.
     */
    private void getUserDevices(final Context context) {
        final SettingsAdapter settings = new SettingsAdapter(context);
        GetUserDevicesService service = new GetUserDevicesService(context);
        String email = settings.getEmail();

        service.get(email, new Callback<Set<DeviceDTO>>() {
            @Override
            public void success(Set<DeviceDTO> devices, Response response) {
                Core core = new Core();
                core.addDevices(context, devices);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Copies the server, ping, SMS activation, call-centre and diagnostics values into the hub
     * settings. Each setter returns the settings object, which allows the chained calls.
     */
    private void readCustomerSettings(Context context, CustomerSettingsDTO dto) {
        Hub.getSettings(context).setServerUrl(dto.getServerUrl())
                .setPingUrl(dto.getPingUrl())
                .setPingInterval(dto.getPingInterval())
                .setActivationNumber(dto.getServerSmsNo())
                .setCallCentreNo(dto.getCallCentreNo())
                .setDiagnosticsUrl(dto.getDiagnosticsUrl());
        // Records the current time in milliseconds as the moment the customer configuration was
        // last refreshed.
        new PingTimeStamps(context).setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
