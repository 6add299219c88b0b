/*
 * Fetches the customer settings for this brand and device type, copies them into the registration
 * settings store, and then signals the next step. onEvent reads the brand id and device type from
 * RegSettings and passes them to CustomerSettingsService, and all further work happens in the
 * callback. On success it writes the registration field flags, the phone-as-auth-code flag, and
 * the server, SMS, call centre, ping and diagnostics values, stamps the customer config time, and
 * raises IContinueEvent. On failure it raises IFailEvent with a message chosen from the Retrofit
 * error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.customer;

import android.content.Context;

import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.FieldDTO;
import com.fenvilix.framework.webservices.core.dto.RegistrationConfigDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetCustomerSettings implements Events.IBackgroundEvent, IEvent{


    private final String TAG = GetCustomerSettings.class.getSimpleName();
    final Events events;
    Context context;

    public GetCustomerSettings(Events event) {
        this.events = event;
    }

    @Override
    public void onEvent(Context context) {

        // The application context is kept in a field because the callback runs after onEvent
        // returns and needs it for the timestamp and the error text.
        this.context = context.getApplicationContext();

        CustomerSettingsService service = new CustomerSettingsService(this.context);

        // This one RegSettings instance supplies the request parameters and also receives every
        // value the callback writes.
        final RegSettings regSettings = new RegSettings(this.context);

        service.get(regSettings.getBrandId(), regSettings.getDeviceType(), new Callback<CustomerSettingsDTO>() {
            @Override
            public void success(CustomerSettingsDTO customerSettingsDTO, Response response) {

                RegistrationConfigDTO config = customerSettingsDTO.getRegistrationConfigDTO();

                //need to cycle round the fields and set the flags
                if (config != null) {

                    List<FieldDTO> fields = config.getFields();

                    // With a field list, each entry is matched by name ignoring case. Names other
                    // than phone, login and policy are skipped, and a repeated name overwrites the
                    // flags set by the earlier entry.
                    if (fields != null && !fields.isEmpty()) {

                        for (FieldDTO field : fields) {

                            if (field.getName().equalsIgnoreCase("phone")) {

                                regSettings.setPhoneShowOn(field.isShow());
                                regSettings.setPhoneMandatoryOn(field.isMandatory());
                                regSettings.setPhoneValidationOn(field.isValidate());
                                regSettings.setPhoneExplainOn(field.isExplain());
                            }

                            if (field.getName().equalsIgnoreCase("login")) {
                                regSettings.setLoginShowOn(field.isShow());
                                regSettings.setLoginMandatoryOn(field.isMandatory());
                                regSettings.setLoginValidationOn(field.isValidate());
                                regSettings.setLoginExplainOn(field.isExplain());
                            }
                            if (field.getName().equalsIgnoreCase("policy")) {

                                // The policy field drives the auth code flags, with show inverted:
                                // a policy field with show false sets hideAuthField to true.
                                regSettings.setHideAuthField(!field.isShow());
                                regSettings.setAuthCodeRequired(field.isMandatory());
                                regSettings.setAuthCodeValidationOn(field.isValidate());
                                regSettings.setAuthCodeExplainOn(field.isExplain());
                            }

                        }
                    } else {

                        // Without a field list only the phone validation flag is updated, from the
                        // config-level value. The show, mandatory and explain flags for phone,
                        // login and auth code keep whatever was stored before.
                        boolean isValidation = config.isPhoneValidationRequired();

                        regSettings.setPhoneValidationOn(isValidation);
                    }

                    // Applied whenever a config is present, whether or not it had fields.
                    regSettings.setUsePhoneAsAuthCode(config.isPhoneAsPolicy());
                }


                // These values are written even when the response has no registration config.
                regSettings.setServerUrl(customerSettingsDTO.getServerUrl())
                        .setActivationNumber(customerSettingsDTO.getServerSmsNo())
                        .setCallCentreNo(customerSettingsDTO.getCallCentreNo())
                        .setPingInterval(customerSettingsDTO.getPingInterval())
                        .setPingUrl(customerSettingsDTO.getPingUrl())
                        .setDiagnosticsUrl(customerSettingsDTO.getDiagnosticsUrl())
                        ;

                new PingTimeStamps(GetCustomerSettings.this.context).setCustomerConfigTimestamp(System.currentTimeMillis());

                // Raised last, so listeners find all settings and the timestamp already stored.
                events.raiseEvent(IContinueEvent.class);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                String errorString = ErrorResponse.getDefaultErrorString(GetCustomerSettings.this.context, retrofitError.getKind());
                events.raiseEvent(IFailEvent.class, errorString);
            }
        });
    }
}
