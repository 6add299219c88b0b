package com.fenvilix.framework.webservices.core;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.ClientIdDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

/**
 * errorCode persists across calls and is only overwritten by a non-zero response code, so reuse
 * the instance with care.
 */
public class ClientIdService {
  private int errorCode = 0;
  private Context context;

  public ClientIdService(Context context) {
    this.context = context;
  }

  /**
   * Validates the given clientId for the tag code.
   * If a brand id is returned, it is saved into the settings
   * and the stored customer key is cleared.
   * Otherwise a non-zero error code from the response is kept.
   *
   * @param tagCode
   * @param clientId
   * @return - true if a brand id was saved.
   */
  public boolean get(String tagCode, String clientId) throws RetrofitError {
    GetClientId getClientId = ServiceGenerator.createService(context,
        new CustomerKeys(context), GetClientId.class);

    ClientIdDto dto = getClientId.getClientId(tagCode, clientId);
    // A non-empty brand id counts as success; the customer key is then cleared so later requests
    // do not sign with the old key.
    if (dto != null && !TextUtils.isEmpty(dto.getBrandId())) {
      new SettingsAdapter(context).setBrandId(dto.getBrandId());
      new KeysAdapter(context).setCustomerKey("");
      return true;
    } else {
      // A null body or a zero error code keeps the previous errorCode.
      if (dto != null && dto.getErrorCode() != 0) {
        errorCode = dto.getErrorCode();
      }
      return false;
    }
  }

  public int getErrorCode() {
    return errorCode;
  }

  public interface GetClientId
  {
    @GET("/services/rest/accounts/customer/validateClientId2/{tagCode}/{clientId}")
    @Headers({"content-type:application/json", "Accept: application/json"})
    public ClientIdDto getClientId(
        @Path("tagCode") String tagCode,
        @Path("clientId") String clientId);
  }
}
