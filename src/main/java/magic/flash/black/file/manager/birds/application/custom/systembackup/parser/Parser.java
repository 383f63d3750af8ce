/*
 * Maps a backup file name to the name id of the exporter that wrote it. It also replays such a
 * file into a content provider, one XML element per row, and stops early when the given task is
 * cancelled.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import magic.flash.black.file.manager.birds.application.custom.systembackup.BackupTask;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.SettingsExporter;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.UserDictionaryExporter;

/**
 * Reads the files SimpleExporter writes.
 */
public class Parser {

	/**
	 * The NAMEID of the exporter whose NAME starts the file name, 0 for any other file.
	 */
	public static int getTranslatedParserName(String path) {
		String name = new File(path).getName();
		if (name.startsWith(SettingsExporter.NAME + "_export_")) {
			return SettingsExporter.NAMEID;
		} else if (name.startsWith(UserDictionaryExporter.NAME + "_export_")) {
			return UserDictionaryExporter.NAMEID;
		}
		return 0;
	}

	/**
	 * Inserts each row of the file, but its _id, into the uri its root element names; returns how
	 * many were inserted.
	 */
	public static int parse(File file, ContentResolver resolver, BackupTask<?, ?> task) throws Exception {
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			// Moves to the root element, whose count attribute sets the progress maximum and whose
			// uri names the insert target; a missing count makes parseInt throw.
			parser.nextTag();
			int count = Integer.parseInt(parser.getAttributeValue(null, "count"));
			Uri uri = Uri.parse(parser.getAttributeValue(null, "uri"));
			int done = 0;
			// Each child element is one row, and the loop ends at the root's end tag or on cancel,
			// returning the rows inserted so far.
			while (parser.nextTag() == XmlPullParser.START_TAG && !task.isCancelled()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if (!BaseColumns._ID.equals(parser.getAttributeName(i))) {
						values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				}
				// An insert that returns null is not counted.
				if (resolver.insert(uri, values) != null) {
					done++;
				}
				task.setProgress(done, count);
				// Steps past the row's end tag, so rows must be elements without children.
				parser.nextTag();
			}
			return done;
		} finally {
			reader.close();
		}
	}
}
