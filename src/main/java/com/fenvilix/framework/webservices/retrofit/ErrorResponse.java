/*
 * Reads the error body of a failed Retrofit call as a Gson-mapped object holding an error list and
 * an error code, and picks a localized fallback message by failure kind. Both helpers are static
 * and keep no state between calls.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.R;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;

public class ErrorResponse implements Serializable {
    @SerializedName("Errors")
    List<String> errors;
    @SerializedName("ErrorCode")
    String errorCode;

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errors=" + errors +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }

    /**
     * Returns the server's error code, or an empty string when the body is absent, can't be
     * converted or carries an empty code; conversion exceptions are logged, not thrown.
     */
    public static String getErrorCode(RetrofitError error) {
        try {
            ErrorResponse errorResponse = (ErrorResponse)error.getBodyAs(ErrorResponse.class);
            if (errorResponse == null) {
                return "";
            }
            if (!TextUtils.isEmpty(errorResponse.errorCode)) {
                return errorResponse.errorCode;
            }
        } catch (Exception ex) {
            Log.e(ErrorResponse.class.getSimpleName(), ex.toString());
        }
        return "";
    }

    /**
     * NETWORK failures map to the connection-loss string; every other kind, including HTTP and
     * conversion errors, gets the general error string.
     */
    public static String getDefaultErrorString(Context context, RetrofitError.Kind kind) {
        if (kind == RetrofitError.Kind.NETWORK) {
            return context.getString(R.string.common__lost_wifi_connection);
        }
        return context.getString(R.string.registration__error);
    }
}
