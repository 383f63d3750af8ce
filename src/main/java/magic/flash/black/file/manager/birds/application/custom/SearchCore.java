/*
 * setURI and setQuery must run before search, which inserts rows at the stored URI. setRoot only
 * stores the root, because search takes its folder as an argument. dropPreviousResults clears the
 * URI's rows before a new walk.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Walks a folder tree and stores each file whose name holds the query, ignoring case, as a row
 * (NAME, PATH) at the URI given by setURI.
 */
public class SearchCore {

	private final Context context;
	private Uri uri;
	private String query;
	private File root;

	public SearchCore(Context context) {
		this.context = context;
	}

	public void setURI(Uri uri) {
		this.uri = uri;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setRoot(File root) {
		this.root = root;
	}

	/**
	 * Removes every row an earlier search stored.
	 */
	public void dropPreviousResults() {
		context.getContentResolver().delete(uri, null, null);
	}

	public void search(File folder) {
		File[] files = folder.listFiles();
		// An unreadable folder lists as null and is skipped.
		if (files == null || query == null) return;
		for (File file : files) {
			// Both sides are lower-cased with Locale.US so matching does not change with the
			// device language. An empty query matches every name.
			if (file.getName().toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) {
				ContentValues values = new ContentValues();
				values.put("NAME", file.getName());
				values.put("PATH", file.getAbsolutePath());
				context.getContentResolver().insert(uri, values);
			}
			// Matching folders are stored and still entered, so their contents are searched as
			// well.
			if (file.isDirectory() && !isLink(folder, file)) search(file);
		}
	}

	/**
	 * A linked folder is not entered, so a link back up the tree cannot make the walk endless.
	 */
	private static boolean isLink(File folder, File child) {
		try {
			// A child whose real parent differs from the folder's real path is reached through a
			// link. If either path cannot be resolved, the child is treated as a link and not
			// entered.
			return !child.getCanonicalFile().getParentFile().equals(folder.getCanonicalFile());
		} catch (IOException e) {
			return true;
		}
	}
}
