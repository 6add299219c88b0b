/*
 * Sends a code the user typed to the server for the device identified by the stored tag code, and
 * reports the result through the event hub. On success, the phone is marked verified in
 * RegSettings and ICodeValidated is raised. On failure, the server error code picks the message
 * and IFailEvent carries it to subscribers.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.core.v5.phonenumber.VerifyCodeService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidateCode implements Events.IBackgroundEvent, ITypeEvent<String> {
  private String TAG = "ValidateCode";

  final Events events;
  /**
   * Assigned in onEvent and read later by the callbacks, so a new onEvent call on the same
   * instance changes the context they use.
   */
  Context context;

  /**
   * Interface that subscribers can subscribe to.
   */
  public interface ICodeValidated extends IEvent {}

  public ValidateCode(final Events events) {
    this.events = events;
  }

  @Override
  public void onEvent(Context context, final String enteredCode) {
    this.context = context.getApplicationContext();

    final RegSettings regSettings = new RegSettings(this.context);

    final String tagCode = regSettings.getTagCode();

    final VerificationCodeDTO vcDto = new VerificationCodeDTO();
    vcDto.setVerificationCode(enteredCode);

    new VerifyCodeService(this.context).post(tagCode, vcDto, new Callback<Response>() {
      @Override
      public void success(final Response t, final Response response) {
        Log.d(TAG, "success->ICodeValidated");
        // Marks the phone verified before raising the event, so subscribers that read RegSettings
        // on receipt already see true.
        RegSettings.get(ValidateCode.this.context).setPhoneVerified(true);
        events.raiseEvent(ICodeValidated.class);
      }

      @Override
      public void failure(final RetrofitError error) {
        String errorString = ErrorResponse.getErrorCode(error);

        // Error codes are compared ignoring case: "207" maps to the invalid-code text, "208" to
        // the expired-code text, and any other code, such as "500", falls back to the generic
        // message for the error kind.
        if (errorString.equalsIgnoreCase("207")) {
          errorString = ValidateCode.this.context.getResources().getString(R.string.common__code_invalid_error);
        }
        else if (errorString.equalsIgnoreCase("208")) {
          errorString = ValidateCode.this.context.getResources().getString(R.string.common__code_expired_error);
        }
        else {
          errorString = ErrorResponse.getDefaultErrorString(ValidateCode.this.context, error.getKind());
        }

        events.raiseEvent(IFailEvent.class, errorString);
      }
    });

  }

}
