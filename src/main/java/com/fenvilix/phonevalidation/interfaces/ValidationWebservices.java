/*
 * Retrofit endpoints for phone validation under the device tag code: validateNumber posts a phone
 * number DTO and verifyCode posts the code received by SMS. Each endpoint has two forms with the
 * same URL: a blocking one that returns the raw Response and throws RetrofitError on failure, and
 * one that reports through a callback.
 */
package com.fenvilix.phonevalidation.interfaces;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ValidationWebservices {
    @POST("/api/v5/device/{tagCode}/phoneNumber/validateAndroid")
    Response validateNumber(@Path("tagCode") String tagCode,@Body PhoneNumberDTO phoneNumberDto);

    @POST("/api/v5/device/{tagCode}/phoneNumber/validateAndroid")
    void validateNumber(@Path("tagCode") String tagCode,@Body PhoneNumberDTO phoneNumberDto, Callback<Response> response);

    @POST("/api/v5/device/{tagCode}/phoneNumber/verify")
    Response verifyCode(@Path("tagCode") String tagCode, @Body VerificationCodeDTO verificationCodeDTO);

    @POST("/api/v5/device/{tagCode}/phoneNumber/verify")
    void verifyCode(@Path("tagCode") String tagCode,@Body VerificationCodeDTO verificationCodeDTO, Callback<Response> response);
}
