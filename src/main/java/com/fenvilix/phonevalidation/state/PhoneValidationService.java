/*
 * Builds a ValidationWebservices client through ServiceGenerator with the device's DeviceKeys,
 * then forwards the two verification requests to it unchanged with the caller's callback. The
 * client is created once per instance, and PhoneNumberRepository makes a new instance for every
 * request.
 */
package com.fenvilix.phonevalidation.state;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.phonevalidation.interfaces.ValidationWebservices;

import retrofit.Callback;
import retrofit.client.Response;

class PhoneValidationService {

    private ValidationWebservices service;

    public PhoneValidationService(Context context) {
        this.service = ServiceGenerator.createService(context.getApplicationContext(), new DeviceKeys(context), ValidationWebservices.class);
    }

    public void validateNumber (String tagCode, PhoneNumberDTO phoneNumberDTO, Callback<Response> callback) {
        // Returns at once; the result arrives only through the callback.
        service.validateNumber(tagCode, phoneNumberDTO, callback);
    }

    public void verifyCode (String tagCode, VerificationCodeDTO verificationCodeDTO, Callback<Response> callback) {
        service.verifyCode(tagCode, verificationCodeDTO, callback);
    }
}
