/*
 * Static helpers for the file screens. They keep the app-wide list/grid flag and apply it to a
 * ViewSwitcher, pick row icons, format dates and sizes, and work out MIME types. The file
 * operations keep the MediaStore tables in step with the disk. A delete first removes a path's
 * rows from every table in MEDIA_URIS and then deletes the file. A rename or move rewrites the
 * rows' path after the disk change. Only deleteFiles leaves the calling thread.
 */
package com.application.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.MediaConstants;

/**
 * File helpers shared by the list, grid, gallery and action-mode screens.
 */
public class FileUtils {

	/**
	 * App-wide list/grid choice: true shows the grid (the switcher's second child). MainActivity
	 * loads it from AppPreferences and saves it on pause.
	 */
	public static boolean isGridView = false;

	/**
	 * Set by a screen that wants the home screen to open its navigation drawer on resume.
	 */
	public static boolean OPEN_DRAWER = false;

	/**
	 * Units step by powers of 1024. formatFileSize stops at the last one, so anything at or above
	 * 1024 TB still prints in TB.
	 */
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Every media table a file's row can be in.
	 */
	private static final Uri[] MEDIA_URIS = { MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };

	/**
	 * deleteFiles calls this on the UI thread with the number of given files that no longer exist
	 * afterwards.
	 */
	public interface deleteCallback {
		void onDone(int count);
	}

	/**
	 * Puts the switcher on the child the flag names: the list first, the grid second.
	 */
	public static boolean selectView(ViewSwitcher viewSwitcher) {
		// The flag is returned, so a caller can branch on grid versus list without reading
		// isGridView itself.
		viewSwitcher.setDisplayedChild(isGridView ? 1 : 0);
		return isGridView;
	}

	/**
	 * As selectView, and the item shows the layout a tap switches to.
	 */
	public static boolean selectView(ViewSwitcher viewSwitcher, MenuItem item) {
		item.setIcon(isGridView ? R.drawable.asus_ic_list_view_click : R.drawable.asus_ic_grid_view_click);
		return selectView(viewSwitcher);
	}

	public static boolean changeView(ViewSwitcher viewSwitcher) {
		// The shared flag flips before it is applied, so every screen that later calls selectView
		// shows the new layout too.
		isGridView = !isGridView;
		return selectView(viewSwitcher);
	}

	public static boolean changeView(ViewSwitcher viewSwitcher, MenuItem item) {
		isGridView = !isGridView;
		return selectView(viewSwitcher, item);
	}

	/**
	 * The row icon for a MediaConstants type code.
	 */
	public static int getFileImage(int type) {
		// Codes that share a look fall through to one icon. Any code not listed, including unknown
		// ones, gets the generic file icon.
		switch (type) {
			case MediaConstants.MEDIA_IMAGE:
				return R.drawable.ic_type_image;
			case MediaConstants.MEDIA_VIDEO:
				return R.drawable.ic_type_video;
			case MediaConstants.MEDIA_AUDIO:
				return R.drawable.ic_type_audio;
			case MediaConstants.MEDIA_APK:
				return R.drawable.ic_type_apk;
			case MediaConstants.MEDIA_PDF:
				return R.drawable.ic_type_pdf;
			case MediaConstants.MEDIA_TXT:
			case MediaConstants.MEDIA_CSV:
			case MediaConstants.MEDIA_XML:
				return R.drawable.ic_type_text;
			case MediaConstants.MEDIA_ZIP:
			case MediaConstants.MEDIA_RAR:
				return R.drawable.ic_type_archive;
			case MediaConstants.MEDIA_DOC:
			case MediaConstants.MEDIA_PPT:
			case MediaConstants.MEDIA_XLS:
				return R.drawable.ic_type_document;
			case MediaConstants.MEDIA_FOLDER:
				return R.drawable.ic_type_folder;
			default:
				return R.drawable.ic_type_file;
		}
	}

	public static String getDate(long millis) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe. Month
		// names follow the device locale.
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
	}

	public static String getCreatedDate(String path) {
		// The time shown is File.lastModified. A path that does not exist gives 0, the start of
		// the epoch.
		return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
	}

	public static String formatFileSize(long bytes) {
		int unit = 0;
		double size = bytes;
		// The loop divides by 1024 until the value is under 1024 or the unit is TB. For example,
		// 1536 bytes gives 1.5 and unit 1, printed as 1.50 KB.
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// Plain bytes print as the exact whole number, so 500 gives 500 B. Negative input never
		// enters the loop and prints the same way.
		return unit == 0 ? bytes + " " + SIZE_UNITS[0] : String.format(Locale.getDefault(), "%.2f %s", size, SIZE_UNITS[unit]);
	}

	/**
	 * A folder counts with everything it holds.
	 */
	public static String formatFileSize(File file) {
		return formatFileSize(getSize(file));
	}

	public static String formatFileSize(Collection<File> files) {
		long total = 0;
		for (File file : files)
			total += getSize(file);
		return formatFileSize(total);
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, and for a folder it cannot read; either then counts
		// as its own length. An empty folder gives an empty array and so counts 0.
		if (children == null)
			return file.length();
		long total = 0;
		for (File child : children)
			total += getSize(child);
		return total;
	}

	public static String combineFileNames(Collection<File> files) {
		StringBuilder names = new StringBuilder();
		for (File file : files) {
			// The separator goes only between names, so one file gives its bare name and no files
			// give an empty string.
			if (names.length() > 0)
				names.append(", ");
			names.append(file.getName());
		}
		return names.toString();
	}

	/**
	 * From the extension; a folder or an unknown extension gives all types.
	 */
	public static String getFileMimeType(File file) {
		String name = file.getName();
		String type = null;
		// Requiring lastIndexOf > 0 means a name whose only dot leads, such as .nomedia, has no
		// extension. The extension is lower-cased so PDF and pdf map alike.
		if (!file.isDirectory() && name.lastIndexOf('.') > 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		return type == null ? "*/*" : type;
	}

	/**
	 * The one type all the files share, else their shared group ("image/*"), else all types.
	 */
	public static String getCollectiveMimeType(Collection<File> files) {
		String collective = null;
		for (File file : files) {
			String type = getFileMimeType(file);
			if (collective == null || collective.equals(type))
				collective = type;
			else if (collective.split("/")[0].equals(type.split("/")[0]))
				collective = type.split("/")[0] + "/*";
			else
				return "*/*";
		}
		return collective == null ? "*/*" : collective;
	}

	/**
	 * Removes the file's media rows (and the rows of what a folder holds), then the file itself if
	 * the provider left it.
	 */
	public static void deleteFileFromMediaStore(ContentResolver resolver, File file) {
		String path = file.getAbsolutePath();
		for (Uri uri : MEDIA_URIS)
			resolver.delete(uri, MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?", new String[] { path, path + "/%" });
		// The boolean result is dropped; deleteFiles checks exists() afterwards instead.
		deleteRecursive(file);
	}

	/**
	 * Deletes the file, or the folder with everything it holds.
	 */
	public static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteRecursive(child);
		return file.delete();
	}

	/**
	 * Deletes the files and folders with their media rows on a background thread, then reports
	 * how many of them went on the UI thread.
	 */
	public static void deleteFiles(final Context context, Collection<File> files, final deleteCallback callback) {
		// The collection is copied so the caller can change its own while the background loop
		// runs.
		final List<File> toDelete = new ArrayList<>(files);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				int count = 0;
				for (File file : toDelete) {
					deleteFileFromMediaStore(context.getContentResolver(), file);
					// Files are counted by absence, not by delete's result, so a file already gone
					// before the call is counted too.
					if (!file.exists())
						count++;
				}
				return count;
			}

			@Override
			protected void onPostExecute(Integer count) {
				callback.onDone(count);
			}
		}.execute();
	}

	/**
	 * Renames on disk and moves the media row with it.
	 */
	public static boolean renameFile(Context context, File from, File to) {
		// An existing target is refused before renameTo, so nothing is overwritten. On any failure
		// the media rows stay as they were.
		if (to.exists() || !from.renameTo(to))
			return false;
		moveMediaRows(context, from, to);
		return true;
	}

	/**
	 * Points the media rows of from at to, after the file has been moved there.
	 */
	public static void moveMediaRows(Context context, File from, File to) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, to.getAbsolutePath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, to.getName());
		for (Uri uri : MEDIA_URIS)
			context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { from.getAbsolutePath() });
	}

	/**
	 * Extracts every entry of the archive into location, keeping its sub-folders.
	 */
	public static void unzip(Context context, File zipFile, File location) throws IOException {
		byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Entry names may hold slashes, which resolve into sub-folders of location.
				File target = new File(location, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive need not list a file's folders before the file, so the parent folders
				// are made here.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					int read;
					// read returns -1 at the end of the current entry, not of the whole archive.
					// The one buffer is reused for every entry.
					while ((read = zip.read(buffer)) != -1)
						out.write(buffer, 0, read);
				}
			}
		}
	}

	/**
	 * Offers a chooser to share the paths; a null mimeType is worked out from the files.
	 */
	public static void MultiShare(Context context, List<String> paths, String mimeType) {
		ArrayList<Uri> uris = new ArrayList<>();
		List<File> files = new ArrayList<>();
		for (String path : paths) {
			files.add(new File(path));
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent;
		// One path goes as a single EXTRA_STREAM Uri with ACTION_SEND. Any other count, including
		// none, goes as a list with ACTION_SEND_MULTIPLE.
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(mimeType == null ? getCollectiveMimeType(files) : mimeType);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}
}
