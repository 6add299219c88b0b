/*
 * Maps Android manifest permission strings to a small set of constants and back, and gives each
 * constant a display name from string resources. The forward lookup reads the stored manifest
 * string. The reverse lookup also folds related permissions into one constant. The Builder
 * collects a duplicate-free array of constants.
 */
package com.fenvilix.framework.hub.enums;

import android.content.Context;

import com.fenvilix.R;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public enum UserPermission {

    LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, ""),
    COARSE_LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION, ""),
    STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ""),
    CONTACTS(android.Manifest.permission.READ_CONTACTS , ""),
    CAMERA(android.Manifest.permission.CAMERA, ""),
    SMS(android.Manifest.permission.READ_SMS, ""),
    SENDSMS(android.Manifest.permission.SEND_SMS, ""),
    PHONE(android.Manifest.permission.READ_PHONE_STATE, ""),
    CALL_LOGS(android.Manifest.permission.WRITE_CALL_LOG, ""),
    MICROPHONE(android.Manifest.permission.RECORD_AUDIO, ""),
    ACCOUNTS(android.Manifest.permission.GET_ACCOUNTS, "");

    /**
     * Holds the single manifest string each constant was declared with. The reverse lookup accepts
     * more strings than these.
     */
    final String manifestPermission;
	@SuppressWarnings("unused")
	private String permissionExplanation;

    UserPermission(String manifestPermission, String permissionExplanation ) {
        this.manifestPermission = manifestPermission;
        this.permissionExplanation = permissionExplanation;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    /**
     * Enum constants are single shared instances, so a value set here is seen by every user of
     * that constant in the process.
     */
    public void setPermissionExplanation(String permissionExplanation) {
        this.permissionExplanation = permissionExplanation;
    }

    /**
     * Several strings map to one constant. For example, READ_CONTACTS and WRITE_CONTACTS both give
     * CONTACTS, and READ_CALL_LOG gives CALL_LOGS. Strings that are not listed give null. str must
     * not be null, since a switch on a null String throws NullPointerException.
     */
    @SuppressWarnings("unused")
    public static UserPermission getUserPermissionFromString(String str) {
        switch (str) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                return LOCATION;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                return COARSE_LOCATION;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                return STORAGE;
            case android.Manifest.permission.READ_CONTACTS:
            case android.Manifest.permission.WRITE_CONTACTS:
                return CONTACTS;
            case android.Manifest.permission.CAMERA:
                return CAMERA;
            case android.Manifest.permission.READ_SMS:
                return SMS;
            case android.Manifest.permission.READ_PHONE_STATE:
                return PHONE;
            case android.Manifest.permission.GET_ACCOUNTS:
                return ACCOUNTS;
            case android.Manifest.permission.SEND_SMS:
                return SENDSMS;
            case android.Manifest.permission.WRITE_CALL_LOG:
            case android.Manifest.permission.READ_CALL_LOG:
                return CALL_LOGS;
            case android.Manifest.permission.RECORD_AUDIO:
                return MICROPHONE;
            default:
                return null;
        }
    }

    public static class Builder {

        /**
         * A HashSet drops repeated constants, and its iteration order is not insertion order.
         */
        Set<UserPermission> permissions = new HashSet<>();

        public Builder add(UserPermission p) {
            if (p != null) {
                permissions.add(p);
            }
            return this;
        }

        /**
         * Sizing the array to the set means toArray fills it in place. The order of the result
         * follows the set's hash order.
         */
        public UserPermission[] build() {
            return permissions.toArray(new UserPermission[permissions.size()]);
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts from the constant's name and replaces it with a localized string where one is mapped.
     * LOCATION and COARSE_LOCATION share one string, SMS and SENDSMS share one, and ACCOUNTS
     * reuses the contacts string. MICROPHONE and CALL_LOGS keep the raw name, for example
     * "MICROPHONE". A null permission throws at toString.
     */
    public static String getPermissionDisplayName(Context context, UserPermission permission) {
	    String name = permission.toString();
	    switch (permission) {
		    case LOCATION:
		    case COARSE_LOCATION:
			    name = context.getString(R.string.common__location);
			    break;
		    case STORAGE:
			    name = context.getString(R.string.common__storage_permission);
			    break;
		    case CONTACTS:
			    name = context.getString(R.string.common__contacts_permission);
			    break;
		    case CAMERA:
			    name = context.getString(R.string.common__camera_permission);
			    break;
		    case SMS:
		    case SENDSMS:
			    name = context.getString(R.string.common__sms_permission);
			    break;
		    case PHONE:
			    name = context.getString(R.string.common__phone_permission);
			    break;
		    case ACCOUNTS:
			    name = context.getString(R.string.common__contacts_permission);
			    break;
		    case MICROPHONE:
		    case CALL_LOGS:
			    name = permission.toString();
			    break;
	    }
	    return name;
    }

}
