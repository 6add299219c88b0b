/*
 * Holds a list of removed apps, each a package name with its removal date, and names
 * UploadAppUninstallWS as the service that uploads it.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppUninstallWS;

import java.util.Date;
import java.util.List;

public class AppUnInstallList implements IData {

	@SerializedName("Apps")
	public List<AppUnInstall> apps;

	@Override
	public String getWebService() {
		return UploadAppUninstallWS.class.getName();
	}

	public static class AppUnInstall {

		@SerializedName("PackageName")
		public String packageName;

		@SerializedName("UnInstallDate")
		public Date unInstallDate;

		/**
		 * This no-argument constructor lets Gson create instances when reading JSON.
		 */
		public AppUnInstall() {
		}

		/**
		 * Fills both fields in one step when building entries in code.
		 */
		public AppUnInstall(String packageName, Date unInstallDate) {
			this.packageName = packageName;
			this.unInstallDate = unInstallDate;
		}
	}

}
