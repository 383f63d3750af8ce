/*
 * Reads the screen height and width into static fields when the process starts, and lazily creates
 * one shared preferences object and one file icon resolver. Each is built from the application
 * context on first request and reused afterwards.
 */
package magic.flash.black.file.manager.birds;

import android.app.Application;

import com.application.utils.FileIconResolver;

import magic.flash.black.file.manager.birds.application.AppPreferences;

public class FileManagerApplication extends Application {

	public static int height, width;
	AppPreferences appPreferences = null;
	FileIconResolver fileIconResolver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// GridAdapter reads the static width to size its cells; both values are read once here and
		// are not refreshed on rotation.
		height = getResources().getDisplayMetrics().heightPixels;
		width = getResources().getDisplayMetrics().widthPixels;
	}

	public AppPreferences getAppPreferences() {
		if (appPreferences == null) {
			appPreferences = AppPreferences.loadPreferences(getApplicationContext());
		}
		return appPreferences;
	}

	public FileIconResolver getFileIconResolver() {
		if (fileIconResolver == null) {
			fileIconResolver = new FileIconResolver(getApplicationContext());
		}
		return fileIconResolver;
	}
}
