/*
 * Holds a list of installed apps to be sent through the metrics upload path. Gson writes each
 * field under its SerializedName key. getWebService names the upload service class that handles
 * this payload.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS;

import java.util.Date;
import java.util.List;

public class AppInstallList implements IData {


	@SerializedName("Apps")
	public List<AppInstall> apps;

	@Override
	public String getWebService() {
		// Returns the fully qualified class name, here
		// com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS, as a string rather than
		// an instance.
		return UploadAppInstallWS.class.getName();
	}

	public static class AppInstall {

		@SerializedName("Name")
		public String name;

		@SerializedName("PackageName")
		public String packageName;

		@SerializedName("Icon")
		public byte[] icon;

		@SerializedName("InstallDate")
		public Date installDate;

		@SerializedName("LastUpdateDate")
		public Date lastUpdateDate;

		@SerializedName("VersionCode")
		public int versionCode;

		@SerializedName("VersionName")
		public String versionName;

		@SerializedName("RequestedPermissions")
		public String[] requestedPermissions;

		@SerializedName("Permissions")
		public String[] permissions;

        @SerializedName("SplitNames")
        public String[] splitNames;

        /**
         * The JSON key is RequestedPermissionFlags while the field is requestedPermissionsFlags;
         * renaming the field leaves the wire name unchanged.
         */
        @SerializedName("RequestedPermissionFlags")
        public int[] requestedPermissionsFlags;

	}

}
