// Stand-in for Google Cloud Messaging (play-services-gcm, com.google.android.gms.gcm), which no
// registry serves and whose service Google has shut down. It answers a local token made from the
// sender ids and a random per-install part kept in prefs, and reads the message type of an intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Push service entry point: registration token and message types.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS_NAME = "GoogleCloudMessaging";
    private static final String INSTALL_ID_KEY = "installId";

    private Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The token stays the same for the same sender ids on this install.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String installId = prefs.getString(INSTALL_ID_KEY, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID_KEY, installId).apply();
        }
        return "gcm-" + TextUtils.join(",", senderIds) + "-" + installId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
