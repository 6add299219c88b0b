/*
 * Registers this device with the server. The constructor gathers device, locale, app and model
 * details into a DeviceDTO. doInBackground posts them, then stores the returned tag code,
 * marketing name and access key and secret. The handler hears failure if the service returns null
 * or a RetrofitError occurs.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Calendar;
import java.util.Locale;

import retrofit.RetrofitError;

public class TagCodeTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    private ITaskHandler handler;
    private Context context;
    private DeviceDTO deviceDto;

    private SettingsAdapter settings;
    public TagCodeTask(Context context) {
        this.context = context;

        settings = new SettingsAdapter(context);

        // The device snapshot is taken when the task is built, not when it runs, so settings
        // changed in between are not sent.
        deviceDto = new DeviceDTO();
        deviceDto.setProductCode(settings.getDeviceType());
        deviceDto.setCustomer(settings.getBrandId());
        deviceDto.setIMEI(DeviceUtils.getDeviceIMEI(context));
        deviceDto.setMEID(DeviceUtils.getDeviceMEID(context));
        deviceDto.setSerialNum(DeviceUtils.getDeviceSerial());
        deviceDto.setCountry(Locale.getDefault().getCountry());
        deviceDto.setLanguage(Locale.getDefault().getLanguage());
        deviceDto.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
        deviceDto.setName(DeviceUtils.getDeviceName());
        deviceDto.setOsVersion(DeviceUtils.getOs());
        deviceDto.setAppVersion(settings.getAppVersionName());
        // Birth date and last-seen are both stamped from the creation time, through two separate
        // Calendar calls.
        deviceDto.setBirthDate(Calendar.getInstance().getTime());
        deviceDto.setLastSeen(Calendar.getInstance().getTime());
        deviceDto.setMessageProtocolVersion(settings.getMessageProtocolVersion());
        deviceDto.setMarketingConsent(settings.getMarketingConsent());
        deviceDto.setLocationAgreed(settings.getLocationAgreed());


        ModelDTO model = new ModelDTO();

        model.setManufacturer(DeviceUtils.getDeviceManufacturer());
        model.setModelNumber(DeviceUtils.getDeviceModel());
        model.setStorage(StorageUtils.getStorage());
        model.setCarrier(DeviceUtils.getNetworkOperator(context));

        deviceDto.setModel(model);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {
        // A handler must be passed; it is read without a length check.
        handler = params[0];

        try {
            CreateDeviceService createDeviceService = new CreateDeviceService(context);

            DeviceAccessDTO deviceAccessDTO = createDeviceService.post(deviceDto);
            if(deviceAccessDTO == null) {
                return false;
            }

            String tagCode = deviceAccessDTO.getTagCode();
            String marketingName = deviceAccessDTO.getMarketingName();
            // The tag code and marketing name are saved before the keys, and an exception after
            // this point does not undo them.
            settings.setTagCode(tagCode);
            settings.setMarketingName(marketingName);

            KeysAdapter adapter = new KeysAdapter(context);
            adapter.setDeviceKey(deviceAccessDTO.getAccessTokenDTO().getKey());
            adapter.setDeviceSecret(deviceAccessDTO.getAccessTokenDTO().getSecret());

            return true;
        } catch (RetrofitError error) {
            Log.e("TagcodeTask", error.toString());
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean succeed) {
        if(succeed) {
            handler.succeed();
        } else {
            handler.fail();
        }
    }
}
