/*
 * Captures manufacturer, model, network operator name and a rounded storage size when constructed
 * from an Android Context. The public getters do not return the stored fields; each call reads the
 * live value again from Build, TelephonyManager or StatFs. The stored fields are a snapshot for
 * serialization.
 */
package com.fenvilix.framework.webservices.core.dto;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.fenvilix.common.utils.CharEncoding;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    private String manufacturer;

    private String model;

    private String networkOperator;

    private String storage;

    /**
     * Transient, so it is not written by Java serialization and is skipped by Gson by default.
     * getNetworkOperator needs it, so call that method only on an instance built through the
     * constructor.
     */
    private transient Context context;

    public DeviceModel(Context context) {
        // Keeps the application Context rather than the one passed in, so this object never holds
        // a shorter-lived Context such as an Activity.
        this.context = context.getApplicationContext();
        manufacturer = getManufacturer();
        model = getModel();
        networkOperator = getNetworkOperator();
        storage = getStorage();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperatorName();

        // Falls back to the SIM operator name when the network name is null, and then to an empty
        // string, so the result is never null.
        if (networkOperator == null) {
            networkOperator = tm.getSimOperatorName();
        }
        if (networkOperator == null) {
            networkOperator = "";
        } else {
            networkOperator = CharEncoding.replaceEscapeChars(networkOperator);
        }
        return networkOperator;
    }

    /**
     * Returns the size of storage device has e.g 16GB
     * @return the total data storage size, rounded up to a common capacity
     */
    public String getStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        // The long getters exist from API 18. The older path widens each factor to long before
        // multiplying, so the product cannot overflow int.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getBlockCountLong();
        }
        else{
            bytesAvailable = (long) stat.getBlockSize() *(long)  stat.getBlockCount();
        }
        // Integer division truncates. For example, 30,000,000,000 bytes gives 28610 MB, then 27
        // GB; 27 is above 16, so the result is "32GB". Exactly 64 GB yields "64GB", and any size
        // of 8 GB or less yields "8GB".
        long megAvailable = bytesAvailable / 1048576L;
        long gigAvailable = megAvailable / 1024L;
        String ret;
        if(gigAvailable>64){
        	ret="128GB";
        }else if(gigAvailable>32){
        	ret="64GB";
        }else if(gigAvailable>16){
        	ret="32GB";
        }else if(gigAvailable>8){
        	ret="16GB";
        }else{
        	ret="8GB";
        }
        return ret;
    }

}
