/*
 * Asks Google Play services, on a background AsyncTask, whether the app may access Google
 * accounts, then reports the result to a CheckHandler on the main thread. The check runs only on
 * API level 26 and above; on older devices startCheck returns without calling the handler. Each
 * check that runs to completion calls exactly one of onSuccess, onFailure or
 * onRecoverableException.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.lang.ref.WeakReference;

public class GoogleAccountCheck {

    private static final String TAG = "GA-Check";

    public static void startCheck(Context appContext, CheckHandler handler) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        new AccessCheckTask(appContext).execute(handler);
    }

    private static class AccessCheckTask extends AsyncTask<CheckHandler, Void, Boolean> {

        private final WeakReference<Context> contextRef;

        AccessCheckTask(Context appContext) {
            this.contextRef = new WeakReference<>(appContext);
        }

        private UserRecoverableAuthException recoverableException;
        private CheckHandler handler;

        @Override
        protected Boolean doInBackground(CheckHandler... handler) {

            // If the context has already been collected this is null. The resulting
            // NullPointerException is caught below and ends in onFailure.
            Context context = contextRef.get();
            this.handler = handler[0];

            boolean hasAccess = false;
            try {

                // This call blocks so needs to be executed on background thread
                hasAccess = GoogleAuthUtil.requestGoogleAccountsAccess(context.getApplicationContext());
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
                // Only a recoverable exception is kept, so onPostExecute can route it to
                // onRecoverableException; any other exception ends in onFailure.
                if (e instanceof UserRecoverableAuthException) {
                    recoverableException = (UserRecoverableAuthException) e;
                }
                hasAccess = false;
            }

            return hasAccess;
        }

        @Override
        protected void onPostExecute(Boolean hasAccess) {
            super.onPostExecute(hasAccess);

            if (hasAccess) {
                Log.d(TAG, "onSuccess");
                handler.onSuccess();
            }
            else if (recoverableException != null) {
                Log.d(TAG, "onException");

                handler.onRecoverableException(recoverableException);
                // Cleared after delivery so the task no longer holds the exception.
                recoverableException = null;
            }
            else {
                Log.d(TAG, "onFailure");
                handler.onFailure();
            }
        }
    }

    public interface CheckHandler {
        void onSuccess();
        void onFailure();
        void onRecoverableException(UserRecoverableAuthException exception);
    }
}
