/*
 * Re-links this install to an existing device record by fetching a fresh access token for its tag
 * code. If the device has no tag code, onEvent stops at once, sending no request and raising no
 * event. Otherwise the callback stores the returned key and secret, adopts the device's tag code,
 * and copies its URL password into the shared preferences when one is present. It then raises
 * IDeviceReAttachedEvent with the same device as payload; failures raise IFailEvent with a message
 * for the error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.v5.RequestDeviceTokenService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReAttachDevice implements Events.IBackgroundEvent, ITypeEvent<Device> {

    final Events events;
    Context context;

    public ReAttachDevice(Events event) {
        this.events = event;
    }

    /**
     * Typed on Device so the listener receives the device that was re-attached.
     */
    public interface IDeviceReAttachedEvent extends ITypeEvent<Device> {}

    @Override
    public void onEvent(Context context, final Device myDevice) {

        this.context = context.getApplicationContext();

        // Captured as a final local so the callback writes back exactly the tag code that was used
        // in the request.
        final String tagcode = myDevice.tagCode;

        if (TextUtils.isEmpty(tagcode)) {
            return;
        }

        final ISettings settings = Hub.getSettings(this.context);

        RequestDeviceTokenService service = new RequestDeviceTokenService(this.context);

        service.get(tagcode, new Callback<AccessTokenDTO>() {
            @Override
            public void success(AccessTokenDTO accessTokenDTO, Response response) {

                //if we were successful, we set the keys here
                KeysAdapter keysAdapter = new KeysAdapter(ReAttachDevice.this.context);
                // Keys and the settings tag code change only here, after a token was issued, so a
                // failed request leaves the previous tag code and keys in place.
                keysAdapter.setDeviceKey(accessTokenDTO.getKey());
                keysAdapter.setDeviceSecret(accessTokenDTO.getSecret());

                //and tagcode
                settings.setTagCode(tagcode);

                //now we set the url password in preferences
                if ( myDevice.getData() != null && !TextUtils.isEmpty(myDevice.getData().getUrlPassword())) {
                    //get the preferences file and set it
                    SharedPreferences prefs = ReAttachDevice.this.context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);

                    // apply() writes the preference asynchronously. A device with no data or an
                    // empty URL password leaves any stored value untouched.
                    SharedPreferences.Editor editor = prefs.edit().putString("urlPassword" , myDevice.getData().getUrlPassword());
                    editor.apply();
                }

                events.raiseEvent(IDeviceReAttachedEvent.class, myDevice);
            }

            @Override
            public void failure(RetrofitError error) {

                String errorString = ErrorResponse.getDefaultErrorString(ReAttachDevice.this.context, error.getKind());

                events.raiseEvent(IFailEvent.class, errorString);
            }


        });
    }
}
