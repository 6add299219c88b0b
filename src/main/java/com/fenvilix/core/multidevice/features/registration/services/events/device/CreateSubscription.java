/*
 * Creates a subscription for this device and applies the configuration returned with it. onEvent
 * sends the brand id, device type and any stored auth code, keyed by the tag code. On success the
 * callback stores the subscription id, level and expiry, stamps the subscription time, and hands
 * the config to ConfigParser. The parser's success handler marks the device activated, raises the
 * hub-wide activation event and then ISubscriptionSuccessEvent, after which the customer settings
 * are applied and the URL password service is started. Error codes 301 and 302 clear the auth code
 * and raise the exceeded or expired event; any other error raises IFailEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.UrlPasswordIntentService;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateSubscription implements Events.IBackgroundEvent, IEvent {

    final Events events;
    private Context context;

    public CreateSubscription(Events event) {
        this.events = event;
    }

    /**
     * Raised after the config has parsed and activation has been raised, not when the post itself
     * succeeds.
     */
    public interface ISubscriptionSuccessEvent extends IEvent {}
    public interface ISubscriptionExceededEvent extends IEvent {}
    public interface ISubscriptionExpiredEvent extends IEvent {};


    @Override
    public void onEvent(Context context) {

        this.context = context.getApplicationContext();

        final ISettings settings = Hub.getSettings(this.context);

        CreateSubscriptionDTO dto = new CreateSubscriptionDTO();

        dto.setCustomer(settings.getBrandId());
        dto.setProductCode(settings.getDeviceType());

        // An empty auth code is left off the request. Because the 301 and 302 branches store an
        // empty string, a retry after those errors sends no auth code.
        if ( !TextUtils.isEmpty(settings.getAuthCode())) {
            dto.setAuthCode(settings.getAuthCode());
        }

        CreateSubscriptionService service = new CreateSubscriptionService(this.context);

        service.post(settings.getTagCode(), dto, new Callback<SubscriptionSettingsDTO>() {
            @Override
            public void success(SubscriptionSettingsDTO response, Response response2) {

                //need to set the settings etc
                settings.setSubscriptionId(response.getSubscriptionDTO().getSubscriptionId());
                settings.setSubscriptionLevel(response.getSubscriptionDTO().getLevel());

                // Expiry is optional; without it, any previously stored expiry stays.
                if ( response.getSubscriptionDTO().getExpiry() != null ) {

                    settings.setSubscriptionExpiry(response.getSubscriptionDTO().getExpiry().getTime());
                }

                //need to time stamp that we have sent this message
                new PingTimeStamps(CreateSubscription.this.context).setSubscriptionTime(System.currentTimeMillis());

                //parse the config, raising the activation event if that succeeds
                ConfigDTO configDTO = response.getConfigDTO();

                //we attempt to parse the config here
                ConfigParser parser = new ConfigParser(CreateSubscription.this.context);

                // The success event is raised only from the handler's succeed callback, after
                // setActivated(true) and the IActivationEvent on the hub instance's event bus.
                parser.parse(configDTO, new ITaskHandler() {
                    @Override
                    public void succeed() {

                        //mark as activated
                        Hub.getSettings(CreateSubscription.this.context).setActivated(true);

                        //raise activation event
                        Hub.getInstance(CreateSubscription.this.context).events().raiseEvent(IActivationEvent.class);

                        events.raiseEvent(ISubscriptionSuccessEvent.class);
                    }

                    @Override
                    public void fail() {}
                });


                // Customer settings and the URL password service are applied right after parse is
                // called, whatever the handler reports.
                CustomerSettingsDTO customerSettingsDTO = response.getCustomerDto();

                readCustomerSettings(customerSettingsDTO);

                //getting the url password set here.
                readUrlPassword();
            }

            @Override
            public void failure(RetrofitError error) {

                String errorCode = ErrorResponse.getErrorCode(error);

                // The 301 and 302 branches differ only in the event raised. Both clear the auth
                // code first, so listeners already see it empty.
                if (errorCode.equalsIgnoreCase("301")) {

                    //clear the auth code
                    Hub.getSettings(CreateSubscription.this.context).setAuthCode("");

                    events.raiseEvent(ISubscriptionExceededEvent.class);

                } else if (errorCode.equalsIgnoreCase("302")) {

                    //clear the auth code
                    Hub.getSettings(CreateSubscription.this.context).setAuthCode("");

                    events.raiseEvent(ISubscriptionExpiredEvent.class);

                } else {

                    String errorString = ErrorResponse.getDefaultErrorString(CreateSubscription.this.context, error.getKind());
                    events.raiseEvent(IFailEvent.class, errorString);
                }
            }
        });
    }

    /**
     * Writes the server, ping, SMS, call centre and diagnostics values through the hub settings
     * chain and stamps the customer config time, so the subscription response also refreshes the
     * customer-level settings.
     */
    private void readCustomerSettings(CustomerSettingsDTO dto) {

        //need to set the server url
        Hub.getSettings(this.context).setServerUrl(dto.getServerUrl())
                .setPingUrl(dto.getPingUrl())
                .setPingInterval(dto.getPingInterval())
                .setActivationNumber(dto.getServerSmsNo())
                .setCallCentreNo(dto.getCallCentreNo())
                .setDiagnosticsUrl(dto.getDiagnosticsUrl());

        new PingTimeStamps(context).setCustomerConfigTimestamp(System.currentTimeMillis());
    }

    /**
     * Starts UrlPasswordIntentService through the application context; startService returns at
     * once, so this method does not wait for the service's work.
     */
    private void readUrlPassword() {

        //start the url password intent service
        Intent intent = new Intent(this.context, UrlPasswordIntentService.class);

        this.context.getApplicationContext().startService(intent);
    }
}
