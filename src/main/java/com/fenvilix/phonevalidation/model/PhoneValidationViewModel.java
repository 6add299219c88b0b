/*
 * Holds the state of the phone-number and SMS-code screens and turns typed input or a retrieved
 * SMS into repository validation calls. Submitting a number or a code sets a private
 * MutableLiveData, and Transformations.switchMap maps each value to the LiveData returned by
 * PhoneNumberRepository, which is exposed as phoneNumValidationStatus or codeValidationStatus. The
 * constructor also starts the Play Services SMS Retriever and registers a receiver that pulls a
 * six-digit code from the message and submits it. onCleared unregisters that receiver.
 */
package com.fenvilix.phonevalidation.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvilix.phonevalidation.SmsHelper;
import com.fenvilix.phonevalidation.interfaces.IRepository;
import com.fenvilix.phonevalidation.state.PhoneNumberRepository;

public class PhoneValidationViewModel extends AndroidViewModel {

    private IRepository repository;
    /**
     * These two feed the switchMap chains; each new value leads to a fresh repository call while
     * the mapped LiveData is observed.
     */
    private MutableLiveData<String> verificationCodeMLD;
    private MutableLiveData<String> formattedPhoneNumberMLD;
    public LiveData<Event<ValidationStatus>> codeValidationStatus;
    public LiveData<Event<ValidationStatus>> phoneNumValidationStatus;
    /**
     * Written only by the SMS receiver: READING_CODE when a message arrives, NO_CODE_FOUND when it
     * holds no six-digit code.
     */
    public MutableLiveData<Event<ValidationStatus>> codeReadStatus;

    private BroadcastReceiver msgReceiver;

    private String phoneNumber;
    private String prefix;

    private StringBuilder codeStringBuilder;

    public PhoneValidationViewModel(Application application) {
        super(application);
        verificationCodeMLD = new MutableLiveData<>();
        formattedPhoneNumberMLD = new MutableLiveData<>();
        codeReadStatus = new MutableLiveData<>();

        repository = new PhoneNumberRepository(application.getApplicationContext());
        codeStringBuilder = new StringBuilder();

        // switchMap drops the previous repository LiveData whenever a new code is set, so
        // observers see only the latest submission's result.
        codeValidationStatus = Transformations.switchMap(verificationCodeMLD, code -> {
            return repository.validateCode(code);
        });

        phoneNumValidationStatus = Transformations.switchMap(formattedPhoneNumberMLD,phoneNumber ->{
            return repository.validatePhoneNumber(phoneNumber);
        });

        // Both run once per ViewModel, so automatic code reading covers only the single retrieval
        // started here.
        startSMSRetriever(application.getApplicationContext());
        registerBroadcastReceiver();
    }

    private void startSMSRetriever(Context context){
            // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS
            SmsRetrieverClient client = SmsRetriever.getClient(context);
            // Starts SmsRetriever, which waits for ONE matching SMS message until timeout
            Task<Void> task = client.startSmsRetriever();
            // checking start task status
            task.addOnSuccessListener(new OnSuccessListener<Void>(){
                @Override
                public void onSuccess(Void aVoid) {
                    // SMS Retriever API successfully started and is listening for a matching SMS message.
                    Log.d("PhoneValViewmodel", "start success");
                }
            });
            // checking start task status
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // SMS Retriever API failed to start listening for SMS messages.
                    Log.e("PhoneValViewmodel", e.toString());
                }
            });
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Unregistering uses the same application context as the registration; any exception is
        // only logged, so clearing continues.
        try {
            getApplication().getApplicationContext().unregisterReceiver(msgReceiver);
        }
        catch(Exception e){
            Log.e("PhoneValViewmodel", e.toString());
        }
    }

    public void setPhoneNumber(String phoneNum) {
        phoneNumber = phoneNum;
    }

    public String getVerificationCode(){
        return codeStringBuilder.toString();
    }

    /**
     * index may be at most the current length: an equal index appends, a lower one overwrites one
     * character and a higher one throws. Empty values are ignored, so clearing a box keeps its old
     * digit. Example: on an empty builder, index 0 to "1" then index 1 to "2" gives "12".
     */
    public void setVerificationCodeAt(int index, String value){

        if(!TextUtils.isEmpty(value))
            codeStringBuilder.replace(index, index + 1, value);
    }

    /**
     * setPrefix and setPhoneNumber must run first. If either is empty, "" is still set and so
     * still sent to validatePhoneNumber.
     */
    public void submitPhoneNumberClicked() {
        String formattedNumber = formatInternationalNumber(prefix, phoneNumber);
        formattedPhoneNumberMLD.setValue(formattedNumber);
    }

    /**
     * Shared by the submit button and the SMS receiver; an empty code never reaches the
     * repository.
     */
    private void validateCode(String code) {

        if(TextUtils.isEmpty(code))
            return;

        verificationCodeMLD.setValue(code);
    }

    public void submitCodeClicked() {
        String code = codeStringBuilder.toString();
        validateCode(code);
    }

    /**
     * Example: prefix "0044" with number "07700900123" gives "+447700900123". A prefix of exactly
     * "00" is kept as is, and only one leading zero of the number is removed.
     */
    private  String formatInternationalNumber(String prefix, String phoneNum) {

        if(TextUtils.isEmpty(prefix) || TextUtils.isEmpty(phoneNum))
            return "";

        if(prefix.startsWith("00") && prefix.length() >2 )
            prefix = "+" + prefix.substring(2);

        if(phoneNum.startsWith("0"))
            phoneNum = phoneNum.substring(1);

        return prefix + phoneNum;

    }



    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * null before the first submit.
     */
    public String getFormattedPhoneNumber() {
        return formattedPhoneNumberMLD.getValue();
    }

    private void registerBroadcastReceiver(){

        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");

        msgReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction()))
                {
                    Bundle extras = intent.getExtras();
                    if(extras == null)
                        return;

                    Status status = (Status) extras.get(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS);

                    if(status == null)
                        return;

                    // Only SUCCESS and TIMEOUT are handled; any other status code is ignored.
                    switch (status.getStatusCode())
                    {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents and extract the one-time code
                            codeReadStatus.setValue(new Event<>(new ValidationStatus("READING_CODE")));
                            String message = (String) extras.get(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE);
                            // A found code is validated at once, while codeStringBuilder keeps the
                            // typed digits unchanged.
                            String code = new SmsHelper().findCodeinSms(message);

                            if(!TextUtils.isEmpty(code)) {
                                validateCode(code);
                            }
                            else {
                                codeReadStatus.setValue(new Event<>(new ValidationStatus("NO_CODE_FOUND")));
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            Log.d("PhoneValViewmodel", "SMS wait timeout");
                            // Waiting for SMS timed out
                            break;
                    }
                }
            }
        };

        // Only senders holding the Play Services SEND permission can reach this receiver. With a
        // null handler, onReceive runs on the main thread, which the setValue calls require.
        getApplication().getApplicationContext().registerReceiver(msgReceiver, intentFilter,
                "com.google.android.gms.auth.api.phone.permission.SEND", null);
    }
}
