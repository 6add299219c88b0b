/*
 * Builds a device registration record from the phone's manufacturer, model, carrier, locale, time
 * zone and an IMEI, and posts it through CreateDeviceService. On success it copies the returned
 * tag code into the record, then saves the record, the marketing name, the IMEI and the returned
 * key and secret before raising IDeviceCreatedEvent. On failure it turns the Retrofit error kind
 * into a default error string and raises IFailEvent with it. Both callbacks report through the
 * events field, which is not assigned in this class.
 */
package com.fenvilix.diagnostics.features.registration.events;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateDevice implements Events.IBackgroundEvent, ITypeEvent<String> {
    Events events;
    Context context;

    @Override
    public void onEvent(Context context, String email) {
        // The application context is kept rather than the caller's, because the network callbacks
        // below may run after the caller's screen has gone.
        this.context = context.getApplicationContext();
        final DeviceDTO device = createFakeDto(this.context);

        CreateDeviceService service = new CreateDeviceService(this.context);
        service.post(device, new Callback<DeviceAccessDTO>() {
            @Override
            public void success(DeviceAccessDTO dto, Response response) {
                // The tag code is copied into the record before it is stored, so the saved record
                // carries the value the server assigned.
                device.setTagCode(dto.getTagCode());
                ISettings settings = Hub.getSettings(CreateDevice.this.context);
                settings.setMarketingName(dto.getMarketingName());
                RegisterUtils.storeDto(CreateDevice.this.context, device);
                DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(CreateDevice.this.context);
                diagnosticsSettingsAdapter.setDeviceImei(device.getIMEI());
                KeysAdapter keysAdapter = new KeysAdapter(CreateDevice.this.context);
                keysAdapter.setDeviceKey(dto.getAccessTokenDTO().getKey());
                keysAdapter.setDeviceSecret(dto.getAccessTokenDTO().getSecret());

                // This is raised only after the record, IMEI and credentials are saved, so
                // listeners can read them.
                events.raiseEvent(IDeviceCreatedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the error kind picks the message; the server's response body is not read
                // here.
                String errorString = ErrorResponse.getDefaultErrorString(CreateDevice.this.context, error.getKind());
                events.raiseEvent(IFailEvent.class, errorString);
            }
        });
    }

    /**
     * Collects device and locale details into a DeviceDTO that is ready to post; it makes no
     * network calls.
     */
    private DeviceDTO createFakeDto(Context context) {

        SettingsAdapter sa = new SettingsAdapter(context);
        Locale locale = Locale.getDefault();

        ModelDTO model = new ModelDTO();
        model.setManufacturer(DeviceUtils.getDeviceManufacturer());
        model.setModelNumber(DeviceUtils.getDeviceModel());
        model.setCarrier(DeviceUtils.getNetworkOperator(context));
        model.setStorage("64GB");

        DeviceDTO device = new DeviceDTO();

        device.setCustomer(sa.getBrandId());
        // The record's birth date is the moment it is built.
        device.setBirthDate(new Date());
        device.setLanguage(locale.getLanguage());

        // The SIM country is preferred. If it is null or empty, the default locale's country is
        // used instead, for example "US".
        String country = RegisterUtils.getSimCountry(context);
        if(!TextUtils.isEmpty(country)){
            device.setCountry(country);
        } else {
            device.setCountry(locale.getCountry());
        }
        device.setProductCode(context.getString(R.string.common__device_type));
        device.setAppVersion("1.4");
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
        device.setModel(model);
        device.setMessageProtocolVersion(3);
        device.setLocationAgreed(true);
        device.setMarketingConsent(false);
        // A non-empty test_imei resource overrides the IMEI. Otherwise the fixed literal below is
        // used.
        final String testImei = context.getResources().getString(com.fenvilix.faultcheck.generic.R.string.test_imei);
        if (!TextUtils.isEmpty(testImei)) {
            device.setIMEI(testImei);
        }
        else {
            device.setIMEI("358166075586324");
        }

        return device;
    }

    /**
     * A marker event with no payload, raised once registration has been saved.
     */
    public interface IDeviceCreatedEvent extends IEvent {
    }
}
