/*
 * Supplies the device key and secret from KeysAdapter, requesting and storing a new device token
 * on first use when no device key is stored.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.v5.RequestDeviceTokenService;

import java.io.IOException;

public class DeviceKeys implements IHmac {
    KeysAdapter keysAdapter;
    Context context;

    public DeviceKeys(Context context) {
        this.context = context;
        keysAdapter = new KeysAdapter(context);
    }

    @Override
    public String getSecret() throws IOException {
        ensureDeviceKeys();
        return keysAdapter.getDeviceSecret();
    }

    @Override
    public String getKey() throws IOException {
        ensureDeviceKeys();
        return keysAdapter.getDeviceKey();
    }

    /**
     * Both getters run this check, so a failed first fetch can be retried by the other getter. A
     * null token stores nothing, and the getters then return "". IOExceptions from the service
     * propagate to the caller.
     */
    private void ensureDeviceKeys() throws IOException {
        if (TextUtils.isEmpty(keysAdapter.getDeviceKey())) {
            ISettings settings = new SettingsAdapter(context);
            AccessTokenDTO tokenDTO = new RequestDeviceTokenService(context).get(settings.getTagCode());
            if (tokenDTO != null) {
                keysAdapter.setDeviceKey(tokenDTO.getKey());
                keysAdapter.setDeviceSecret(tokenDTO.getSecret());
            }
        }
    }
}
