/*
 * Logs a user in from a UserDTO as a background event. The DTO is posted to the authentication
 * service, and the result comes back through a Retrofit callback. On success the returned token's
 * key, secret and expiry are stored, the login is saved under the user's email, and the settings
 * are marked registered with terms accepted. It then raises a registration event on the hub and an
 * authenticated event carrying the same user, and records analytics. On failure the server error
 * code becomes a display string, which is sent out through IFailEvent.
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
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.event.IRegisteredEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.AuthenticateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticateUser implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {

    final Events events;
    /**
     * Set to the application context on each onEvent, so the callbacks that read it later hold no
     * activity. A second onEvent before the first reply arrives replaces it for both callbacks.
     */
    Context context;

    public AuthenticateUser(Events events) {
        this.events = events;
    }

    /**
     * Raised with the logged-in UserDTO. LoginWithGoogle raises it as well, so listeners get both
     * login routes through one event.
     */
    public interface IUserAuthenticatedEvent  extends ITypeEvent<UserDTO> {}

    @Override
    public void onEvent(Context context, final UserDTO user) {
        this.context = context.getApplicationContext();
        AuthenticateUserService authenticateUserService = new AuthenticateUserService(this.context);

        authenticateUserService.post(user, new Callback<AccessTokenDTO>() {

            @Override
            public void success(AccessTokenDTO accessToken, Response response) {
                // The token is wrapped in a UserAccessDTO only so that saveLogin below receives
                // the same type the creation paths store.
                UserAccessDTO userAccessDTO = new UserAccessDTO();
                userAccessDTO.setAccessTokenDTO(accessToken);

                // Key, secret and expiry are stored before settings change and before either event
                // is raised below.
                KeysAdapter keysAdapter = new KeysAdapter(AuthenticateUser.this.context);
                keysAdapter.setUserKey(accessToken.getKey());
                keysAdapter.setUserSecret(accessToken.getSecret());
                keysAdapter.setUserExpiry(accessToken.getExpiry());

                /*
                *   Store the login for this email
                */
                new Core().saveLogin(AuthenticateUser.this.context, user.getEmail(), userAccessDTO);

                /*
                *   Set local flags
                */
                Hub.getSettings(AuthenticateUser.this.context)
                        .setEmail(user.getEmail())
                        .setRegistered(true)
                        .setTermsAccepted(true);

                // Two events go out: a registration event on the hub's own bus, then the
                // authenticated event with the user on the bus given to the constructor.
                Hub.getInstance(AuthenticateUser.this.context).events().raiseEvent(IRegisteredEvent.class);

                events.raiseEvent(IUserAuthenticatedEvent.class, user);

                AnalyticsTracker.sendAnalyticsEvent(AuthenticateUser.this.context, RegistrationEvent.Login, "User logged in manually");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorText;
                // Server codes map to messages: "204" and "101" both give account not found, "105"
                // gives login failed and "302" gives account locked. Any other code gets generic
                // text picked from the RetrofitError kind, such as a network or HTTP failure.
                switch (ErrorResponse.getErrorCode(retrofitError)) {
                    case "204":
                    case "101":
                        errorText = AuthenticateUser.this.context.getString(R.string.registration__account_not_found);
                        break;
                    case "105":
                        errorText = AuthenticateUser.this.context.getString(R.string.registration__login_failed);
                        break;
                    case "302":
                        errorText = AuthenticateUser.this.context.getString(R.string.registration__account_locked);
                        break;
                    default:
                        errorText = ErrorResponse.getDefaultErrorString(AuthenticateUser.this.context, retrofitError.getKind());
                        break;

                }

                // Listeners receive only the display text, not the code.
                events.raiseEvent(IFailEvent.class, errorText);
            }
        });
    }
}
