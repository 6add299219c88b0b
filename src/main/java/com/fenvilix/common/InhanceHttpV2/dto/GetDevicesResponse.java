/*
 * Plain holder for a user identifier and the array of that user's devices.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

public class GetDevicesResponse {

    public String UserID;
    public UserDevice[] UserDeviceList;
}
