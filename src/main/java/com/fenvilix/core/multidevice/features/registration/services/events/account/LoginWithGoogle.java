/*
 * Logs a user in with Google as a background event. The GoogleAccessDTO is posted as given to the
 * Google auth service. On success the token's key, secret and expiry are stored, the settings are
 * marked registered with terms accepted, and the shared authenticated event is raised with a user
 * built from the email already held in settings. Analytics are then sent. On failure the stored
 * email is reset and an error string is raised through IFailEvent.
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
import com.fenvilix.framework.webservices.core.v5.user.GoogleAuthService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginWithGoogle implements Events.IBackgroundEvent, ITypeEvent<GoogleAccessDTO> {

    final Events events;
    Context context;

    public LoginWithGoogle(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context, final GoogleAccessDTO googleAccessDTO) {
        this.context = context.getApplicationContext();

        // No locale is added to the DTO here, unlike CreateGoogleUser.
        GoogleAuthService googleAuthService = new GoogleAuthService(this.context);

        googleAuthService.post(googleAccessDTO, new Callback<AccessTokenDTO>() {
            @Override
            public void success(AccessTokenDTO accessTokenDTO, Response response) {
                UserAccessDTO userAccessDTO = new UserAccessDTO();
                userAccessDTO.setAccessTokenDTO(accessTokenDTO);

                KeysAdapter keysAdapter = new KeysAdapter(LoginWithGoogle.this.context);
                keysAdapter.setUserKey(accessTokenDTO.getKey());
                keysAdapter.setUserSecret(accessTokenDTO.getSecret());
                keysAdapter.setUserExpiry(accessTokenDTO.getExpiry());

                /*
                *   Set local flags
                */
                Hub.getSettings(LoginWithGoogle.this.context).setRegistered(true).setTermsAccepted(true);

                // The user passed on holds only the email read back from settings, which this path
                // never writes. Unlike AuthenticateUser, no login is saved and no registration
                // event is raised.
                final UserDTO user = new UserDTO();
                user.setEmail(Hub.getSettings(LoginWithGoogle.this.context).getEmail());

                /*
                * Notify listeners that the user was authenticated
                */
                events.raiseEvent(AuthenticateUser.IUserAuthenticatedEvent.class, user);
                AnalyticsTracker.sendAnalyticsEvent(LoginWithGoogle.this.context, RegistrationEvent.Login, "User logged in with Google");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // As in CreateGoogleUser, every failure resets the settings email before the
                // message is chosen.
                Hub.getSettings(LoginWithGoogle.this.context).setEmail("");

                String errorText;
                // Only "204" gets its own message, compared without regard to case. Any other
                // code, such as "105", falls back to generic text from the RetrofitError kind.
                if (ErrorResponse.getErrorCode(retrofitError).equalsIgnoreCase("204")) {  // Account does not exist
                    errorText = LoginWithGoogle.this.context.getString(R.string.registration__account_not_found);
                } else {
                    errorText = ErrorResponse.getDefaultErrorString(LoginWithGoogle.this.context, retrofitError.getKind());
                }

                events.raiseEvent(IFailEvent.class, errorText);
            }
        });

    }
}
