/*
 * Exports the system settings table (Settings.System.CONTENT_URI) through SimpleExporter, passing
 * "setting" with it. Its ID of 6 also gives a 2000 ms delay in ExportTask.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.exporter;

import android.provider.Settings;

import magic.flash.black.file.manager.birds.R;

public class SettingsExporter extends SimpleExporter {
	public static final String NAME = "settings";
	public static final int NAMEID = R.string.abc_action_menu_overflow_description;
	public static final int ID = 6;

	public SettingsExporter(ExportTask task) {
		super("setting", Settings.System.CONTENT_URI, task);
	}
}
