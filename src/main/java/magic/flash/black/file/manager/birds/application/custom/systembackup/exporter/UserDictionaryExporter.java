/*
 * Exports the user dictionary words table through SimpleExporter, passing "word" with
 * UserDictionary.Words.CONTENT_URI. Its ID of 4 gets no delay before exporting in ExportTask.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.exporter;

import android.provider.UserDictionary;

import magic.flash.black.file.manager.birds.R;

public class UserDictionaryExporter extends SimpleExporter {
	public static final String NAME = "userdictionary";
	public static final int NAMEID = R.string.make_unfav;
	public static final int ID = 4;

	public UserDictionaryExporter(ExportTask task) {
		super("word", UserDictionary.Words.CONTENT_URI, task);
	}
}
