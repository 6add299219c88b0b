/*
 * Supplies the signed-in user's stored key and secret, throwing SignInRequiredException when none
 * is stored or it has expired. Unlike the other providers, it never fetches keys itself.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.webservices.retrofit.exceptions.SignInRequiredException;

import java.io.IOException;

public class UserKeys implements IHmac {
    KeysAdapter keysAdapter;
    Context context;

    public UserKeys(Context context) {
        this.context = context;
        keysAdapter = new KeysAdapter(context);
    }

    @Override
    public String getSecret() throws IOException {
        checkUserKeys();
        return keysAdapter.getUserSecret();
    }

    @Override
    public String getKey() throws IOException {
        checkUserKeys();
        return keysAdapter.getUserKey();
    }

    /**
     * Runs before both getters. Only the key is tested for presence, and an expiry of 0 skips the
     * time check. With expiry 1000 and a current time of 2000 ms, it throws "User keys expired".
     */
    private void checkUserKeys() throws SignInRequiredException {
        if (TextUtils.isEmpty(keysAdapter.getUserKey())) throw new SignInRequiredException("No user keys");
        if (keysAdapter.getUserExpiry() > 0) {
            long currentUtc = System.currentTimeMillis();
            if (keysAdapter.getUserExpiry() < currentUtc) throw new SignInRequiredException("User keys expired");
        }
    }
}
