/*
 * Plain data holders for offer entries. Each entry's fields are null until their setters run.
 */
package com.application.utils;

import java.util.ArrayList;

/**
 * Offers from the offers server: each VideoExitAllData is one app (name, package, icon URL), and
 * setLinkData keeps the latest list of them.
 */
public class VideoExitItem {

	public static class VideoExitAllData {

		/**
		 * The list is shared by all instances. setLinkData replaces the reference with the
		 * caller's list rather than copying it, so later changes to that list show here.
		 */
		private static ArrayList<VideoExitAllData> linkData = new ArrayList<>();
		private String appName;
		private String pkgName;
		private String appIcon;

		public static void setLinkData(ArrayList<VideoExitAllData> data) {
			linkData = data;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getPkgName() {
			return pkgName;
		}

		public void setPkgName(String pkgName) {
			this.pkgName = pkgName;
		}

		public String getAppIcon() {
			return appIcon;
		}

		public void setAppIcon(String appIcon) {
			this.appIcon = appIcon;
		}
	}
}
