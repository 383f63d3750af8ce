/*
 * Reads and writes one boolean, true for grid, in the private AppPreferences shared-preferences
 * file. Changes stay in memory until saveChanges.
 */
package magic.flash.black.file.manager.birds.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The list/grid choice of the category screens, kept across starts.
 */
public class AppPreferences {

	private static final String PREFERENCES = "AppPreferences", SELECTED_VIEW = "selected_view";
	private boolean selectedView;

	public static AppPreferences loadPreferences(Context context) {
		AppPreferences preferences = new AppPreferences();
		// A value that was never saved reads as false, the list.
		preferences.selectedView = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(SELECTED_VIEW, false);
		return preferences;
	}

	public boolean getSelectedView() {
		return selectedView;
	}

	public void setSelectedView(boolean selectedView) {
		this.selectedView = selectedView;
	}

	public void saveChanges(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putBoolean(SELECTED_VIEW, selectedView);
		// apply writes in the background and reports no failure.
		editor.apply();
	}
}
