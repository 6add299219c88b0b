/*
 * Status value carried in validation events: a string such as READING_CODE or NO_CODE_FOUND, plus
 * an optional RetrofitError that stays null unless set.
 */
package com.fenvilix.phonevalidation.model;

import retrofit.RetrofitError;

public class ValidationStatus {
    private String currentStatus;
    private RetrofitError retrofitError;

    public ValidationStatus(String status){
        currentStatus = status;
    }

    public String getCurrentStatus(){
        return currentStatus;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }

    public void setRetrofitError(RetrofitError error){
        retrofitError = error;
    }
}
