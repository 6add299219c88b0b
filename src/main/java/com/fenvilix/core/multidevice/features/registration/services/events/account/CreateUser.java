/*
 * Registers a new account from a UserDTO as a background event. The DTO is given the device's
 * country and language, then posted to the create-user service. On success the returned token
 * parts are stored, the email and registered flag are written to settings, and the whole response
 * is saved as the login for that email. It then raises the payload-free created event and sends
 * analytics. On failure the error code becomes a display string raised through IFailEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateUser implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {

    final Events events;
    Context context;

    public CreateUser(Events events) {
        this.events = events;
    }

    /**
     * Carries no payload. CreateGoogleUser raises it too, after a Google sign-up.
     */
    public interface IUserCreatedEvent extends IEvent {}

    @Override
    public void onEvent(Context context, final UserDTO user) {
        this.context = context.getApplicationContext();

        // This modifies the caller's DTO in place using the default locale, for example "US" and
        // "en" for US English.
        user.setCountry(Locale.getDefault().getCountry());
        user.setLanguage(Locale.getDefault().getLanguage());

        CreateUserService userCreateService = new CreateUserService(this.context);
        userCreateService.post(user, new Callback<UserAccessDTO>() {

            @Override
            public void success(UserAccessDTO data, Response response) {

                // All three token parts come from the response's nested access token.
                KeysAdapter keysAdapter = new KeysAdapter(CreateUser.this.context);
                keysAdapter.setUserKey(data.getAccessTokenDTO().getKey());
                keysAdapter.setUserSecret(data.getAccessTokenDTO().getSecret());
                keysAdapter.setUserExpiry(data.getAccessTokenDTO().getExpiry());

                /*
                *   Set local flags and email in hub settings
                */
                Hub.getSettings(CreateUser.this.context)
                        .setEmail(user.getEmail())
                        .setRegistered(true);

                /*
                *   Store the login for this email
                */
                new Core().saveLogin(CreateUser.this.context, user.getEmail(), data);

                /*
                *   Notify listeners that the account was created
                */
                events.raiseEvent(IUserCreatedEvent.class);
                AnalyticsTracker.sendAnalyticsEvent(CreateUser.this.context, RegistrationEvent.Create_Account, "User created account manually");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorText;
                // Settings are untouched on failure, because the email is written only on success.
                // "101" maps to email-invalid, "102" to must-enter-password and "301" to
                // account-exists, and every other code gets generic text from the RetrofitError
                // kind.
                switch (ErrorResponse.getErrorCode(retrofitError)) {
                    case "101":
                        errorText = CreateUser.this.context.getString(R.string.common__email_invalid);
                        break;
                    case "102":
                        errorText = CreateUser.this.context.getString(R.string.common__must_enter_password);
                        break;
                    case "301":
                        errorText = CreateUser.this.context.getString(R.string.registration__account_exists_error);
                        break;
                    default:
                        errorText = ErrorResponse.getDefaultErrorString(CreateUser.this.context, retrofitError.getKind());
                }

                events.raiseEvent(IFailEvent.class, errorText);
            }
        });
    }
}
