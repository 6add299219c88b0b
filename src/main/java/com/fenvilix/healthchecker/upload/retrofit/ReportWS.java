/*
 * Builds the address of the device health web page for this device. The URL joins the diagnostics
 * base URL, the tag code, an API key and an HMAC-MD5 signature of the tag code made with a shared
 * secret. If the signature can't be computed, the exception is printed and the signature parameter
 * is left empty.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.InhanceHttpV2.http.base.HmacBase;
import com.fenvilix.common.InhanceHttpV2.http.connectors.Hmac;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ReportWS {

    private Context context;
    private ISettings settings;

    public ReportWS(Context ctx) {
        this.context = ctx;
        settings = new DiagnosticsSettingsAdapter(context);
    }

    public String getReportUrl() {
        String secureKey = HmacBase.getKey();
        String signature = "";
        try {
            signature = new Hmac().getHmacMD5(HmacBase.getSecret(), settings.getTagCode());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        String reportUrl = settings.getDiagnosticsUrl()
                + "/webportal/deviceHealth/"
                + settings.getTagCode()
                + "/?"
                + "apiKey=" + secureKey + "&" + "signature=" + signature;
        return reportUrl;
    }

}
