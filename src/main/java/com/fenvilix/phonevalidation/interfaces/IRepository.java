/*
 * Contract the validation ViewModel calls for server checks, each returning observable
 * Event-wrapped status, plus the verification-complete flag that PhoneValidationPlay reads through
 * PhoneNumberRepository.
 */
package com.fenvilix.phonevalidation.interfaces;

import android.arch.lifecycle.LiveData;

import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.ValidationStatus;

public interface IRepository {
    public LiveData<Event<ValidationStatus>> validateCode(String code);
    public LiveData<Event<ValidationStatus>> validatePhoneNumber(String phoneNumber);
    public String getPhoneNumber();
    boolean isVerificationComplete();
    void setVerificationComplete(boolean complete);
}
