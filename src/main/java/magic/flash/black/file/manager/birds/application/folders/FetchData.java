/*
 * Runs one media or storage search off the UI thread and hands the result to a listener on the UI
 * thread. doInBackground picks the search from the first parameter, and every outcome leaves
 * through publishProgress as four values: type, list, count text and second list. onProgressUpdate
 * casts these back in that order for IProgressUpdate.onUpdate. List searches read the MediaStore,
 * the saved search results or the file system into MediaData rows, while storage searches return
 * formatted text instead of a list.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import magic.flash.black.file.manager.birds.application.custom.DataManager;
import magic.flash.black.file.manager.birds.application.custom.MediaConstants;
import magic.flash.black.file.manager.birds.application.custom.MediaData;
import magic.flash.black.file.manager.birds.application.custom.SearchCore;
import magic.flash.black.file.manager.birds.application.custom.SearchResultsProvider;

/**
 * Runs one of MainActivity.fetchData's searches off the UI thread and reports it through
 * IProgressUpdate.onUpdate on the UI thread. The code given to execute picks the search and is
 * the type reported: 1 images, 2 music, 3 videos, 4 apps (fresh scan), 7 documents (text files as
 * the second list), 8 PDFs, 9 WhatsApp images (count only), 10 compressed, 11 downloads, 12
 * internal storage ("label#percent"), 13 SD card ("path@label#percent", null when none), 14 apps
 * from the last scan's saved results, 102 both storage bars (12, then 13). Any other code reports
 * null.
 */
public class FetchData extends AsyncTask<Integer, Object, Void> {

	/**
	 * Called once per publishProgress, so twice for the storage code. A list argument is null when
	 * the search reports text only, and count is null for unknown codes.
	 */
	public interface IProgressUpdate {
		void onUpdate(int type, List<MediaData> mediaList, String count, List<MediaData> txtMediaList);
	}

	static final int IMAGES = 1, MUSIC = 2, VIDEOS = 3, APPS = 4, DOCUMENTS = 7, PDFS = 8, WHATSAPP = 9, COMPRESSED = 10, DOWNLOADS = 11, INTERNAL = 12,
			EXTERNAL = 13, SAVED_APPS = 14, STORAGE = 102;
	private static final String SEL_MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE + "=?", DATE_ADDED_DESC = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
	private final Context context;
	private final IProgressUpdate listener;

	public FetchData(Context context, IProgressUpdate listener) {
		// The application context keeps a running task from holding on to the activity that
		// started it.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// Only the first parameter is read.
		switch (params[0]) {
			case IMAGES:
				report(IMAGES, searchMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage, null, MediaStore.Images.Media.DATE_TAKEN, MediaConstants.MEDIA_IMAGE), null);
				break;
			case VIDEOS:
				report(VIDEOS, searchMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo, null, MediaStore.Video.Media.DATE_TAKEN, MediaConstants.MEDIA_VIDEO), null);
				break;
			case MUSIC:
				report(MUSIC, searchMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.projectionAudio, MediaStore.Audio.Media.IS_MUSIC + " != 0", MediaStore.Audio.Media.DATE_ADDED,
						MediaConstants.MEDIA_AUDIO), null);
				break;
			case APPS:
				report(APPS, searchAPK(), null);
				break;
			case SAVED_APPS:
				report(SAVED_APPS, readAPK(), null);
				break;
			case DOCUMENTS:
				report(DOCUMENTS, searchFiles(new String[] { "doc", "docx", "ppt", "pptx", "xls" }, new int[] { MediaConstants.MEDIA_DOC, MediaConstants.MEDIA_DOC, MediaConstants.MEDIA_PPT,
						MediaConstants.MEDIA_PPT, MediaConstants.MEDIA_XLS }, null), searchFiles(new String[] { "txt", "csv", "xml" }, new int[] { MediaConstants.MEDIA_TXT,
						MediaConstants.MEDIA_CSV, MediaConstants.MEDIA_XML }, null));
				break;
			case PDFS:
				report(PDFS, searchFiles(new String[] { "pdf" }, new int[] { MediaConstants.MEDIA_PDF }, DATE_ADDED_DESC), null);
				break;
			case COMPRESSED:
				report(COMPRESSED, searchFiles(new String[] { "zip", "rar" }, new int[] { MediaConstants.MEDIA_ZIP, MediaConstants.MEDIA_RAR }, DATE_ADDED_DESC), null);
				break;
			case WHATSAPP:
				// No list here: the listener gets only the entry count as text.
				publishProgress(WHATSAPP, null, String.valueOf(countWhatsapp()), null);
				break;
			case DOWNLOADS:
				report(DOWNLOADS, searchDownloads(), null);
				break;
			case INTERNAL:
				publishProgress(INTERNAL, null, searchInternal(), null);
				break;
			case EXTERNAL:
				publishProgress(EXTERNAL, null, searchExternal(), null);
				break;
			case STORAGE:
				// Two updates in this order, so the listener sees internal before external.
				publishProgress(INTERNAL, null, searchInternal(), null);
				publishProgress(EXTERNAL, null, searchExternal(), null);
				break;
			default:
				publishProgress(params[0], null, null, null);
				break;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values) {
		// The casts follow the argument order every publishProgress call in doInBackground uses; a
		// different order throws ClassCastException here.
		listener.onUpdate((Integer) values[0], (List<MediaData>) values[1], (String) values[2], (List<MediaData>) values[3]);
	}

	/**
	 * The count is the size of both lists together.
	 */
	private void report(int type, List<MediaData> list, List<MediaData> txtList) {
		// For documents with 3 office files and 2 text files the count is "5"; a null second list
		// adds nothing.
		publishProgress(type, list, String.valueOf(list.size() + (txtList == null ? 0 : txtList.size())), txtList);
	}

	/**
	 * Images, videos and music, newest first by the given date column.
	 */
	private List<MediaData> searchMedia(Uri uri, String[] projection, String selection, String dateColumn, int mediaType) {
		List<MediaData> list = new ArrayList<MediaData>();
		// selection is null for images and videos, so all rows are kept, while music keeps only
		// rows flagged as music.
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, dateColumn + " DESC");
		while (cursor.moveToNext()) {
			MediaData data = new MediaData();
			data.setMediaType(mediaType);
			data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
			data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
			data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
			// Audio rows replace the display name read above with the track title, then add size,
			// dates, duration, artist and album.
			if (mediaType == MediaConstants.MEDIA_AUDIO) {
				data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
				data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
				// date_added is stored in seconds; date_modified is kept as read
				data.setDateAdded(1000 * cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)));
				data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)));
				data.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
				data.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
				data.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
				// the album id as text, not a path
				data.setMediaCoverPath(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
			}
			list.add(data);
		}
		cursor.close();
		return list;
	}

	/**
	 * One query of the files table per extension, by the MIME type MimeTypeMap gives it; each
	 * extension's rows get the type at the same position.
	 */
	private List<MediaData> searchFiles(String[] extensions, int[] mediaTypes, String sortOrder) {
		List<MediaData> list = new ArrayList<MediaData>();
		for (int i = 0; i < extensions.length; i++) {
			// The selection argument is the MIME type for the extension. Rows of each extension
			// are appended in array order, so a sort order orders rows only within one extension,
			// and a null one leaves the provider's order.
			Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), DataManager.projectionFiles, SEL_MIME_TYPE,
					new String[] { MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensions[i]) }, sortOrder);
			while (cursor.moveToNext()) {
				MediaData data = new MediaData();
				// mediaTypes must be at least as long as extensions, because the type at index i
				// labels every row of extension i.
				data.setMediaType(mediaTypes[i]);
				data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
				data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
				data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
				// Converted to milliseconds as for audio, matching the file timestamps that
				// readAPK and searchDownloads use.
				data.setDateAdded(1000 * cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
				data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
				data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
				list.add(data);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Scans the storage root for .apk files, replacing the saved results, then reads them back.
	 */
	private List<MediaData> searchAPK() {
		File root = new File(Environment.getExternalStorageDirectory().getPath());
		SearchCore searcher = new SearchCore(context);
		searcher.setURI(SearchResultsProvider.CONTENT_URI);
		searcher.setQuery(".apk");
		// Clearing first means the saved results hold this scan alone, and readAPK then lists
		// them; code 14 reads them back without rescanning.
		searcher.dropPreviousResults();
		searcher.setRoot(root);
		// The whole scan runs on this background thread before anything is reported.
		searcher.search(root);
		return readAPK();
	}

	/**
	 * The saved search results, newest first, keeping only the archives PackageManager can parse.
	 */
	private List<MediaData> readAPK() {
		List<MediaData> list = new ArrayList<MediaData>();
		// getString(0) and getString(1) rely on NAME and PATH staying in this projection order.
		Cursor cursor = context.getContentResolver().query(SearchResultsProvider.CONTENT_URI, new String[] { "NAME", "PATH" }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			MediaData data = new MediaData();
			data.setMediaType(MediaConstants.MEDIA_APK);
			data.setMediaTitle(cursor.getString(0));
			data.setMediaPath(cursor.getString(1));
			data.setMediaMimeType("application/vnd.android.package-archive");
			// Size and date come from the file itself, already in milliseconds; a missing file
			// gives 0 for both.
			data.setMediaSize(new File(data.getMediaPath()).length());
			data.setDateAdded(new File(data.getMediaPath()).lastModified());
			// getPackageArchiveInfo returns null for a file that is not a readable package, which
			// drops the row.
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(data.getMediaPath(), 0);
			if (packageInfo != null) {
				// The archive's path is set on its ApplicationInfo so that the icon and label can
				// be loaded from that file.
				packageInfo.applicationInfo.sourceDir = data.getMediaPath();
				packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
				data.setApplicationInfo(packageInfo.applicationInfo);
				list.add(data);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * The top level of the Download folder, subfolders included; none when it is missing.
	 */
	private List<MediaData> searchDownloads() {
		List<MediaData> list = new ArrayList<MediaData>();
		// listFiles gives null when the folder is missing or cannot be read.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
		if (files == null) return list;
		for (File file : files) {
			MediaData data = new MediaData();
			// a folder row opens in the folder browser (DataActivity checks MEDIA_FOLDER)
			data.setMediaType(file.isDirectory() ? MediaConstants.MEDIA_FOLDER : MediaConstants.MEDIA_FILE);
			data.setMediaPath(file.getAbsolutePath());
			data.setMediaTitle(file.getName());
			data.setMediaMimeType(FileUtils.getFileMimeType(file));
			data.setMediaSize(file.length());
			data.setDateAdded(file.lastModified());
			list.add(data);
		}
		return list;
	}

	/**
	 * Every entry directly inside the WhatsApp Images folder, less the Sent folder.
	 */
	private int countWhatsapp() {
		File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
		if (!folder.exists()) return 0;
		// Subfolders count as entries too: 12 entries, one of them Sent, give 11.
		int count = folder.listFiles().length;
		if (new File(folder, "Sent").exists()) count--;
		return count;
	}

	private String searchInternal() {
		return space(new File(Environment.getExternalStorageDirectory().getPath()));
	}

	/**
	 * The last SD card mount found, or null when there is none or it is missing.
	 */
	private String searchExternal() {
		String externalPath = null;
		// Keeps the last mount in the order getExternalMounts returns them.
		for (String mount : MainActivity.getExternalMounts())
			externalPath = mount;
		if (externalPath == null || !new File(externalPath).exists()) return null;
		// The path goes before the @ and the space text after it, as in path@used/total#percent.
		return externalPath + "@" + space(new File(externalPath));
	}

	/**
	 * "used/total#percent", the percent truncated to a whole number.
	 */
	private static String space(File volume) {
		long totalSize = volume.getTotalSpace();
		long usedSize = totalSize - volume.getFreeSpace();
		// A 64 GB volume with 16 GB free is 48 GB used and gives 75, and 2 of 3 used gives 66.66,
		// shown as 66. A zero total gives NaN, which the cast turns into 0.
		float per = ((float) usedSize / totalSize) * 100;
		return MainActivity.getAsString(usedSize) + "/" + MainActivity.getAsString(totalSize) + "#" + (int) per;
	}
}
