/*
 * Stores the device phone number and its verified flag through PhoneValidationSettings, and runs
 * the two verification web calls. Each call returns its own LiveData of Event-wrapped
 * ValidationStatus values. That LiveData first holds WEBCALL_IN_PROGRESS and later one final
 * status from the Retrofit callback. validatePhoneNumber saves the number and posts it with the
 * settings tag code. validateCode posts the entered code and, on success, marks the phone
 * verified.
 */
package com.fenvilix.phonevalidation.state;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.phonevalidation.interfaces.IRepository;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.ValidationStatus;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneNumberRepository implements IRepository {
    private Context context;
    private PhoneValidationSettings settings;

    public PhoneNumberRepository(Context c){
        // Holds the application context rather than the caller's, since it is kept for the
        // repository's lifetime and reused by every web call.
        context = c.getApplicationContext();
        settings = new PhoneValidationSettings(context);
    }

    @Override
    public String getPhoneNumber() {
        return settings.getDevicePhoneNo();
    }

    public void updatePhoneNumber(String newNumber){
        settings.setDevicePhoneNo(newNumber);
    }

    @Override
    public void setVerificationComplete(boolean verified) {
        settings.setPhoneVerified(verified);
    }

    @Override
    public boolean isVerificationComplete() {
        return settings.isPhoneVerified();
    }

    @Override
    public LiveData<Event<ValidationStatus>> validatePhoneNumber(String phoneNum) {
        final MutableLiveData<Event<ValidationStatus>> statusMutableLiveData = new MutableLiveData<>();
        PhoneNumberDTO phoneNumberDTO = new PhoneNumberDTO();
        phoneNumberDTO.setPhoneNumber(phoneNum);

        // The number is saved before the request, so it persists even if the call fails; an empty
        // number leaves the stored one unchanged.
        updatePhoneNumber(phoneNum);
        // Set before returning, so an observer of the result sees the in-progress state first;
        // setValue must run on the main thread.
        statusMutableLiveData.setValue(new Event<>(new ValidationStatus("WEBCALL_IN_PROGRESS")));
        PhoneValidationService service = new PhoneValidationService(context);
        service.validateNumber(Hub.getSettings(context).getTagCode(), phoneNumberDTO, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // 201 Created means a code was sent and must be entered next; any other success
                // status (e.g. 200) is treated as already verified.
                if(response.getStatus() == HttpURLConnection.HTTP_CREATED){
                    statusMutableLiveData.setValue(new Event<>(new ValidationStatus("CODE_REQUESTED")));
                }else{
                    statusMutableLiveData.setValue(new Event<>(new ValidationStatus("CODE_VALIDATED")));
                    setVerificationComplete(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ValidationStatus vs = new ValidationStatus("ERROR");
                // The RetrofitError travels with the status so the UI can pick a message from its
                // kind.
                vs.setRetrofitError(error);
                statusMutableLiveData.setValue(new Event<>(vs));
            }
        });

        return statusMutableLiveData;
    }

    @Override
    public LiveData<Event<ValidationStatus>> validateCode(String code) {
        final MutableLiveData<Event<ValidationStatus>> statusMutableLiveData = new MutableLiveData<>();
        VerificationCodeDTO verificationCodeDTO = new VerificationCodeDTO();
        verificationCodeDTO.setVerificationCode(code);
        statusMutableLiveData.setValue(new Event<>(new ValidationStatus("WEBCALL_IN_PROGRESS")));
        PhoneValidationService service = new PhoneValidationService(context);
        service.verifyCode(Hub.getSettings(context).getTagCode(), verificationCodeDTO, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // The flag is written before CODE_VALIDATED is posted, so an observer reacting to
                // it already reads isVerificationComplete as true.
                setVerificationComplete(true);
                statusMutableLiveData.setValue(new Event<>(new ValidationStatus("CODE_VALIDATED")));
            }

            @Override
            public void failure(RetrofitError error) {
                ValidationStatus vs = new ValidationStatus("ERROR");
                vs.setRetrofitError(error);
                statusMutableLiveData.setValue(new Event<>(vs));
            }
        });

        return statusMutableLiveData;
    }
}
