/*
 * Checks the stored tag code and auth code against the client ID service on a background thread,
 * then reports the outcome to an ITaskHandler on the UI thread. A valid pair moves the stored ID
 * expiry to one day ahead. A rejected pair chooses a localized error message and, for error codes
 * 1 and 2, clears the stored auth code. A RetrofitError ends the task as failed with the error
 * message left empty.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.ClientIdService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.RetrofitError;

public class ClientIdTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    Context context;
    ClientIdService clientIdService;
    String errorText = "";
    boolean valid;
    ITaskHandler handler;
    ISettings settings;
    /**
     * The pattern has no zone offset, so the stored string stands for device-local time.
     */
    DateFormat expiryFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    public ClientIdTask(Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);
        clientIdService = new ClientIdService(context);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {
        // Read without a length check, so a handler must always be passed to execute.
        handler = params[0];

        try {
            valid = clientIdService.get(settings.getTagCode(), settings.getAuthCode());
        } catch(RetrofitError error) {
            Log.e("ClientIdTask", error.toString());
            return false;
        }

        if(valid) {
            resetExpiryDate();
        } else {
            resolveErrorMessage();
        }

        return valid;
    }

    /**
     * Public, but it does nothing until doInBackground has set valid to true.
     */
    public void resetExpiryDate() {
        if (! valid) {
            return;
        }

        Calendar cal = Calendar.getInstance();  // Current date, time & tzone
        // Calendar.add rolls over month and year ends, so the expiry is always one calendar day
        // later at the same time of day.
        cal.add(Calendar.DATE, 1);      // Add one day
        Date newDateExpires = cal.getTime();
        // Store the new expiry time as a formatted local time string
        String newExpirationDate = expiryFormat.format(newDateExpires);
        settings.setTimeIdExpires(newExpirationDate);
    }

    private void resolveErrorMessage() {
        // Codes 1 (invalid) and 2 (expired) wipe the auth code so it is not reused; any other code
        // keeps it and gives the generic message.
        switch(clientIdService.getErrorCode()) {
            case 1:
                errorText = context.getResources().getString(R.string.common__error_invalid_client_id);
                settings.setAuthCode("");
                break;
            case 2:
                errorText = context.getResources().getString(R.string.common__error_expired_client_id);
                settings.setAuthCode("");
                break;
            default:
                errorText = context.getResources().getString(R.string.common__error_other);
        }
    }

    @Override
    public void onPostExecute(Boolean succeed) {
        if (succeed) {
            handler.succeed();
        } else {
            handler.fail();
        }
    }

    /**
     * Empty after a success or a RetrofitError; it only holds text after the service rejected the
     * pair.
     */
    public String getErrorMessage() {
        return errorText;
    }

}
