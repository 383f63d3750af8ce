/*
 * Queries all rows and columns of uri through the task's context and streams them as XML,
 * reporting progress after each row. A null or empty result writes nothing and returns 0.
 * Cancelling stops the loop after the current row and still closes the document, then the file is
 * deleted and 0 returned. Otherwise the file's path is kept for getExportedFilenames.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.exporter;

import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;

import magic.flash.black.file.manager.birds.application.folders.MainActivity;

/**
 * Exports every row of one content URI to MainActivity.DIR/<NAME>_export_<millis>.xml, NAME
 * being the subclass's constant: a root element named NAME with count, date and uri attributes,
 * then one element named tag per row with a attribute per non-null column.
 */
public class SimpleExporter extends Exporter {
	private String tag;
	private Uri uri;

	public SimpleExporter(String tag, Uri uri, ExportTask task) {
		super(task);
		this.tag = tag;
		this.uri = uri;
	}

	@Override
	public int export() throws Exception {
		Cursor cursor = task.getContext().getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			int count = cursor.getCount();
			if (count == 0) {
				return 0;
			}
			// Reads the public static NAME field of the runtime class by reflection. A subclass
			// without one makes export throw, though the cursor is still closed by the outer
			// finally.
			String name = (String) getClass().getField("NAME").get(null);
			long date = System.currentTimeMillis();
			MainActivity.DIR.mkdirs();
			// The millisecond time in the name keeps repeated exports apart, and the same value is
			// written as the date attribute.
			File file = new File(MainActivity.DIR, name + "_export_" + date + ".xml");
			FileOutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", null);
				serializer.startTag(null, name);
				// count and date come first: AllBackupAdapter reads only the first 100 characters.
				serializer.attribute(null, "count", String.valueOf(count));
				serializer.attribute(null, "date", String.valueOf(date));
				serializer.attribute(null, "uri", uri.toString());
				String[] columns = cursor.getColumnNames();
				int done = 0;
				// Cancellation is checked before each row, so a cancelled export still closes its
				// tags and its file.
				while (cursor.moveToNext() && !isCanceled()) {
					serializer.startTag(null, tag);
					for (int i = 0; i < columns.length; i++) {
						// Null columns get no attribute, so they are missing from the row rather
						// than empty.
						if (!cursor.isNull(i)) {
							serializer.attribute(null, columns[i], cursor.getString(i));
						}
					}
					serializer.endTag(null, tag);
					// Progress runs from 1 to count: with 40 rows it goes from 1 of 40 up to 40 of
					// 40.
					task.setProgress(++done, count);
				}
				serializer.endTag(null, name);
				serializer.endDocument();
			} finally {
				out.close();
			}
			if (isCanceled()) {
				file.delete();
				return 0;
			}
			exportedFilenames = new String[] { file.getAbsolutePath() };
			return count;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The task's own flag too: AsyncTask calls onCancelled, which cancels the exporter, only
	 * after the export has ended.
	 */
	private boolean isCanceled() {
		return canceled || task.isCancelled();
	}
}
