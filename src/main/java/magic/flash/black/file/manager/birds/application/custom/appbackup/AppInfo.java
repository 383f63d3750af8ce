/*
 * Holds one app's metadata (package name, label, icon, version code, size, file path, install
 * time, permissions) together with selection, installed and archived flags. Several setters fill a
 * derived companion value: setAppSize also stores a formatted size string, both setAppIcon
 * overloads keep the bitmap and its BitmapDrawable in step, and setAppPermissions keeps the raw
 * array beside the buffer built by Utility.getHashPermissions. toJSONString writes a subset of
 * these values.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

	/**
	 * Suffix added to the path tested by isNameAvailable.
	 */
	public static String TEXT_EXT=".text";

	private  static String
			JSON_KEY_PACKAGE_NAME = "package_name",
			JSON_KEY_APP_NAME = "app_name",
			JSON_KEY_APP_VERSION = "version_code",
			JSON_KEY_APP_SIZE="app_size",
			JSON_KEY_APP_PERMISSIONS="app_permissions",
			JSON_KEY_APP_INSTALLED_DATE="app_installed";

	private String path;


	private String packageName;
	private String appName;
	private Drawable appIcon;

	private Bitmap appIconBitmap;

	 private String appSizeStr;
	 private long app_installed_date;
	private boolean defaultAndroidIcon;

	private boolean selected;
	private boolean apkInstalled;
	private boolean appArchived;

	private long appSize;
	private int app_version;

 private String[] permissions;
	private StringBuffer permissionsstring=new StringBuffer("");

	/**
	 * Starts with empty strings, zero size, no icon and every flag false; version code and install
	 * time stay 0 and the permission buffer stays empty until set.
	 */
	public AppInfo(String packageName) {
		this.packageName=packageName;
		this.appName="";
		this.appIconBitmap= null;
		this.appIcon=null;
		this.defaultAndroidIcon=false;
		this.appSizeStr="";
		this.appSize=0;
		this.path="";
		this.selected=false;
		this.apkInstalled=false;
		this.appArchived=false;
	}
 
	public String getAppSizeStr() {
		return appSizeStr;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public Bitmap getAppIconBitmap() {
		return appIconBitmap;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Keeps the numeric size and its text from Utility.formatSize in step.
	 */
	public void setAppSize(long size) {
		appSize=size;
		appSizeStr=Utility.formatSize(size);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPath() {
		return path;
	}

	public boolean isApkInstalled() {
		return apkInstalled;
	}

	public boolean isAppArchived() {
		return appArchived;
	}

	public boolean isDefaultAndroidIcon() {
		return defaultAndroidIcon;
	}

	/**
	 * Returns true when parent plus TEXT_EXT already exists, or when mkdirs can create it as a
	 * directory, which is then deleted again. It returns false only if that creation fails.
	 */
	public boolean isNameAvailable(String parent) {
		boolean status=true;
		File file=new File(parent+TEXT_EXT);
		if(!(file.exists())) {
			if (!file.mkdirs()) {
				status = false;
			} else{
				file.delete();
			}
		}else{
			status=true;
		}
		return status;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setApkInstalled(boolean apkInstalled) {
		this.apkInstalled=apkInstalled;
	}

	public void setAppArchived(boolean appArchived) {
		this.appArchived=appArchived;
	}

	public void setAppIcon(Bitmap icon) {
		appIconBitmap=icon;
		// The drawable wraps the same bitmap, so getAppIcon and getAppIconBitmap show one image.
		appIcon=new BitmapDrawable(icon);
	}

	/**
	 * A null array is ignored, leaving any earlier permissions and buffer in place.
	 */
	public void setAppPermissions(String[] s) {
		if(s!=null){
			this.permissions = s;
			permissionsstring=Utility.getHashPermissions(s);
		}
	}

	public StringBuffer getPermissions(){
		return	permissionsstring;
	}

	public void setAppIcon(Drawable drawable, int  width, int height, Bitmap fallback) {
		if(isDefaultAndroidIcon()) {
			appIconBitmap=Utility.resizeDrawableBitmap(drawable, width, height, false);
		} else {
			appIconBitmap=Utility.resizeDrawableBitmap(drawable, width, height, false);
		}
		// When resizing yields null, the given fallback bitmap is used, and the drawable below
		// then wraps it.
		if(appIconBitmap==null){
			appIconBitmap=fallback;
		}
		appIcon = new BitmapDrawable(appIconBitmap);
	}

	public void setAppName(String appName) {
		this.appName=appName;
	}

	public void setDefaultAndroidIcon(boolean defaultAndroidIcon) {
		this.defaultAndroidIcon=defaultAndroidIcon;
	}

	public void setPath(String path) {
		this.path=path;
	}

	public void setSelected(boolean selected) {
		this.selected=selected;
	}

	public void setAppInstalledDate(long date){
		this.app_installed_date=date;
	}
	public long getAppInstalledDate(){
		return (app_installed_date);
	}
	public long getAppSize(){
		return appSize;
	}

	public int getAppVersion() {
		return app_version;
	}

	public void setAppVersion(int app_version) {
		this.app_version=app_version;
	}


	/**
	 * Writes package name, label, size, version code, install time and the raw permission array;
	 * icon, path and the flags are left out.
	 */
	public String toJSONString() {
		JSONObject json=new JSONObject();
		try {
			json.put(JSON_KEY_PACKAGE_NAME, getPackageName());
			json.put(JSON_KEY_APP_NAME,getAppName());
			json.put(JSON_KEY_APP_SIZE,getAppSize());
			json.put(JSON_KEY_APP_VERSION,getAppVersion());
			json.put(JSON_KEY_APP_INSTALLED_DATE,getAppInstalledDate());
			json.put(JSON_KEY_APP_PERMISSIONS,JSONObject.wrap(permissions));
			return json.toString();

		}catch (JSONException e){
			while (true){
				e.printStackTrace();
			}
		}
	}

	public void toggleSelected() {
		if(selected) {
			selected=false;
		} else {
			selected=true;
		}
	}

}
