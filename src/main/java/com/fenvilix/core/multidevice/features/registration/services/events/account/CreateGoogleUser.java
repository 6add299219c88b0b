/*
 * Creates an account from a Google sign-in as a background event. The device locale is added to
 * the GoogleAccessDTO, which is then posted to the Google sign-in service. On success the nested
 * access token's key, secret and expiry are stored, the settings are marked registered with terms
 * accepted, the payload-free account-created event from CreateUser is raised, and analytics are
 * sent. On failure the stored email is reset and the error code becomes a display string raised
 * through IFailEvent. The application context is kept in a field for the callbacks to use.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GoogleSignInService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateGoogleUser implements Events.IBackgroundEvent, ITypeEvent<GoogleAccessDTO> {

    final Events events;
    Context context;

    public CreateGoogleUser(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context, final GoogleAccessDTO googleAccessDTO) {
        this.context = context.getApplicationContext();

        // The default locale fills in the country and language on the caller's DTO before sending.
        // For example, a US English locale gives "US" and "en".
        googleAccessDTO.setCountry(Locale.getDefault().getCountry());
        googleAccessDTO.setLanguage(Locale.getDefault().getLanguage());

        GoogleSignInService googleAuthService = new GoogleSignInService(this.context);

        googleAuthService.post(googleAccessDTO, new Callback<UserAccessDTO>() {
            @Override
            public void success(UserAccessDTO data, Response response) {

                // Here the token arrives nested in the returned UserAccessDTO, whereas the login
                // services return the token directly.
                AccessTokenDTO accessToken = data.getAccessTokenDTO();

                KeysAdapter keysAdapter = new KeysAdapter(CreateGoogleUser.this.context);
                keysAdapter.setUserKey(accessToken.getKey());
                keysAdapter.setUserSecret(accessToken.getSecret());
                // Unlike CreateUser, this path neither saves a login nor writes the email to
                // settings, and it sets terms accepted as well as registered.
                keysAdapter.setUserExpiry(accessToken.getExpiry());

                /*
                *   Set local flags
                */
                Hub.getSettings(CreateGoogleUser.this.context).setRegistered(true).setTermsAccepted(true);

                final UserDTO user = new UserDTO();
                user.setEmail(Hub.getSettings(CreateGoogleUser.this.context).getEmail());

                /*
                * Notify listeners that the account was created
                */
                events.raiseEvent(CreateUser.IUserCreatedEvent.class);
                // Listeners get the same event as after an email sign-up; only the analytics text
                // tells the two routes apart.
                AnalyticsTracker.sendAnalyticsEvent(CreateGoogleUser.this.context, RegistrationEvent.Create_Account, "Account created with Google");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The settings email is reset on every failure, before the message is built, so a
                // failed Google sign-up leaves no address stored.
                Hub.getSettings(CreateGoogleUser.this.context).setEmail("");

                String errorText;
                // "102" maps to must-enter-password, "105" to a Google authentication problem and
                // "301" to account-exists. Every other code falls back to generic text picked from
                // the RetrofitError kind.
                switch (ErrorResponse.getErrorCode(retrofitError)) {
                    case "102":
                        errorText = CreateGoogleUser.this.context.getString(R.string.common__must_enter_password);
                        break;
                    case "105":
                        errorText = CreateGoogleUser.this.context.getString(R.string.common__google_authentication_problem);
                        break;
                    case "301":
                        errorText = CreateGoogleUser.this.context.getString(R.string.registration__account_exists_error);
                        break;
                    default:
                        errorText = ErrorResponse.getDefaultErrorString(CreateGoogleUser.this.context, retrofitError.getKind());
                }

                events.raiseEvent(IFailEvent.class, errorText);
            }
        });
    }
}
