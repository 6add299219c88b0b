/*
 * Extends the shared terms screen so that agreeing to the terms also registers and activates the
 * device. wireView keeps the parent's wiring and adds a listener on the agree button. That
 * listener runs the same request chain as HelloFragment: create the device if no tag code is
 * stored, create the subscription, parse the config and store customer settings, then link a user
 * when an email is stored. The `view` and `context` it reads are inherited from the parent screen.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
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

public class TermsFragment extends com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment {

    @Override
    public void wireView() {
        // The parent wiring must run first, because it sets up the rest of the screen. This
        // override only adds the agree button listener on top.
        super.wireView();

        // The agree button may be absent from the layout. Then agreeing does nothing beyond the
        // parent's own behaviour.
        View button = view.findViewById(R.id.agree_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts up the progress dialog before registration starts. The failure paths up
                    // to config parsing and both parse outcomes take it down.
                    ProgressDialog.add(getActivity().getSupportFragmentManager());
                    createDevice(context);
                }
            });
        }

    }


    /**
     * Reuses a stored tag code when there is one. Otherwise it creates a device with an empty name
     * and saves the returned tag code before subscribing.
     */
    private void createDevice(Context context) {
        final SettingsAdapter settings = new SettingsAdapter(context);
        String tagCode = settings.getTagCode();
        // A non-empty tag code from an earlier run makes a retry skip the device post and go
        // straight to the subscription.
        if (!TextUtils.isEmpty(tagCode)) {
            createSubscription(context);
        } else {
            DeviceDTO device = RegisterUtils.createDto(context, "");
            device.setName("");
            CreateDeviceService service = new CreateDeviceService(context);
            service.post(device, new Callback<DeviceAccessDTO>() {
                @Override
                public void success(DeviceAccessDTO deviceAccess, Response response) {
                    settings.setTagCode(deviceAccess.getTagCode());
                    createSubscription(context);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A null activity means the fragment is detached, so there is no fragment
                    // manager or alert host and the callback just returns.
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
     * Subscribes the stored tag code for the stored brand and device type. The response carries
     * the subscription, the config and the customer settings.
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
                settings.setSubscriptionId(settingsDTO.getSubscriptionDTO().getSubscriptionId());
                // Expiry is optional in the response. When it is absent, any expiry already stored
                // is kept.
                if (settingsDTO.getSubscriptionDTO().getExpiry() != null) {
                    settings.setSubscriptionExpiry(settingsDTO.getSubscriptionDTO().getExpiry().getTime());
                }
                ConfigDTO configDTO = settingsDTO.getConfigDTO();
                ConfigParser configParser = new ConfigParser(context);

                // The config parse outcome decides the screen flow: success activates the device,
                // raises the activation event, removes the dialog and advances the player, and
                // failure removes the dialog and shows an alert.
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

                // Customer settings are written as soon as parse() returns, whether or not the
                // parse has finished or succeeded.
                readCustomerSettings(context, settingsDTO.getCustomerDto());

                // A user is linked only when an email is already stored. That branch never touches
                // the dialog or the player.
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
     * Associates the stored email with the tag code. Only on success does it go on to import that
     * user's devices.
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

            // Failures in the user link and device import steps are dropped without feedback.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Fetches the devices listed for the stored email and passes the returned set to Core to add
     * them.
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
     * Pushes each server-supplied endpoint and number into hub settings through the chained
     * setters.
     */
    private void readCustomerSettings(Context context, CustomerSettingsDTO dto) {
        Hub.getSettings(context).setServerUrl(dto.getServerUrl())
                .setPingUrl(dto.getPingUrl())
                .setPingInterval(dto.getPingInterval())
                .setActivationNumber(dto.getServerSmsNo())
                .setCallCentreNo(dto.getCallCentreNo())
                .setDiagnosticsUrl(dto.getDiagnosticsUrl());
        // Stamps the time of this customer configuration update in epoch milliseconds.
        new PingTimeStamps(context).setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
