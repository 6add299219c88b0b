/*
 * Serializable record of one device's tag code, platform, OS type, authorisation code and name.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import java.io.Serializable;

public class UserDevice implements Serializable {

    public String TagCode, Platform, OsType, AuthorisationCode, DeviceName;
}
