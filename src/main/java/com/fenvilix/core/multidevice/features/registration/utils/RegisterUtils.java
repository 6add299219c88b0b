/*
 * Builds the device registration payload, saves it as this device's local record, and hides the
 * soft keyboard. createDto gathers values from RegSettings, DeviceUtils, StorageUtils, the SIM and
 * the default locale into a DeviceDTO and its nested ModelDTO. storeDto inserts that DTO as the
 * own-device record and then copies its tag code into hub settings. updateStoredDto writes the
 * same record through an update instead of an insert.
 */
package com.fenvilix.core.multidevice.features.registration.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;

import java.util.Calendar;
import java.util.Locale;

public class RegisterUtils {

    public static DeviceDTO createDto(Context context, String nameText) {

        RegSettings settings = new RegSettings(context);

        DeviceDTO deviceDTO = new DeviceDTO();

        deviceDTO.setProductCode(settings.getDeviceType());

        deviceDTO.setCustomer(settings.getBrandId());

        deviceDTO.setOsVersion(DeviceUtils.getOs());

        deviceDTO.setAppVersion(settings.getAppVersionName());

        // Birth date and last-seen come from two separate Calendar reads, so they can differ by a
        // few milliseconds.
        deviceDTO.setBirthDate(Calendar.getInstance().getTime());

        deviceDTO.setLastSeen(Calendar.getInstance().getTime());

        deviceDTO.setPhoneNumber(settings.getDevicePhoneNo());

        ModelDTO model = new ModelDTO();

        model.setManufacturer(DeviceUtils.getDeviceManufacturer());

        model.setModelNumber(DeviceUtils.getDeviceModel());

        model.setStorage(StorageUtils.getStorage());

        model.setCarrier(DeviceUtils.getNetworkOperator(context));

        deviceDTO.setModel(model);

        deviceDTO.setMarketingConsent(settings.getMarketingConsent());

        deviceDTO.setMessageProtocolVersion(settings.getMessageProtocolVersion());

        deviceDTO.setLocationAgreed(settings.getLocationAgreed());

        // The SIM country is preferred over the locale. The SIM check returns "" when there is no
        // telephony service or no SIM country, and then the default locale's country is used.
        if (!TextUtils.isEmpty(getSimCountry(context))) {
            deviceDTO.setCountry(getSimCountry(context));
        } else {
            deviceDTO.setCountry(Locale.getDefault().getCountry());
        }

        deviceDTO.setLanguage(Locale.getDefault().getLanguage());

        deviceDTO.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());

        deviceDTO.setIMEI(DeviceUtils.getDeviceIMEI(context));

        deviceDTO.setMEID(DeviceUtils.getDeviceMEID(context));
        // A blank nameText falls back to manufacturer and model joined by a space, e.g. "Maker"
        // and "X1" give "Maker X1". Trimming drops the stray space when one part is an empty
        // string.
        if (!TextUtils.isEmpty(nameText)) {
            deviceDTO.setName(nameText);
        } else {
            String deviceName = model.getManufacturer() + " " + model.getModelNumber();
            deviceDTO.setName(deviceName.trim());
        }


        return deviceDTO;
    }


    /**
     * Returns the upper-cased SIM ISO country, or "" when the telephony service or SIM country is
     * absent. Locale.US keeps the upper-casing independent of the user's locale, for example a
     * Turkish default locale would otherwise change how "i" is upper-cased.
     */
    public static String getSimCountry(Context context) {
        TelephonyManager manager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) {
            return "";
        }

        if (!TextUtils.isEmpty(manager.getSimCountryIso())) {
            return manager.getSimCountryIso().toUpperCase(Locale.US);
        }

        return "";
    }

    /**
     * The record is flagged myDevice, and its tag code is put into hub settings only after
     * dao.insert returns.
     */
    public static void storeDto(Context context, DeviceDTO deviceDTO) {

        Device d = new Device();
        d.tagCode = deviceDTO.getTagCode();
        d.myDevice = true;
        d.setData(deviceDTO);
        d.lastSeen = deviceDTO.getLastSeen();
        d.name = deviceDTO.getName();
        DeviceDao dao = new DeviceDao(context);
        dao.insert(d);

        Hub.getSettings(context).setTagCode(d.tagCode);
    }

    /**
     * Builds the same own-device record as storeDto but returns the DAO's update result and leaves
     * hub settings untouched.
     */
    public static boolean updateStoredDto(Context context, DeviceDTO deviceDTO) {

        Device d = new Device();
        d.tagCode = deviceDTO.getTagCode();
        d.myDevice = true;
        d.setData(deviceDTO);
        d.lastSeen = deviceDTO.getLastSeen();
        d.name = deviceDTO.getName();
        DeviceDao dao = new DeviceDao(context);
        return dao.update(d);
    }

    public static void hideKeyboard(View view, Context context) {
        // A null view makes this a no-op, because the window token comes from the view.
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
