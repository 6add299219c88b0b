/*
 * Supplies the customer key and secret stored in KeysAdapter, and calls RequestCustomerKeyService
 * when no customer key is stored yet.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.webservices.core.v2.RequestCustomerKeyService;

import java.io.IOException;

public class CustomerKeys implements IHmac {
    KeysAdapter keysAdapter;
    Context context;

    public CustomerKeys(Context context) {
        this.context = context;
        keysAdapter = new KeysAdapter(context);
    }

    @Override
    public String getSecret() throws IOException {
        ensureCustomerKeys();
        return keysAdapter.getCustomerSecret();
    }

    @Override
    public String getKey() throws IOException {
        ensureCustomerKeys();
        return keysAdapter.getCustomerKey();
    }
    
    /**
     * The service's return value is not used here; the getters re-read KeysAdapter afterwards, so
     * they return "" unless the stored values have been filled in by then.
     */
    private void ensureCustomerKeys() throws IOException {
        if (TextUtils.isEmpty(keysAdapter.getCustomerKey())) {
            new RequestCustomerKeyService(context).get();
        }
    }

}
